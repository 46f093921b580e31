package cn.valsaro.ninedroid.device;

import cn.valsaro.ninedroid.AppTestBase;
import vehicle.Vehicle;

/** The app connected to a vehicle, with the firmware prompt that older types 1 and 2 bring up cancelled. */
abstract class VehicleTestBase extends AppTestBase {
	Vehicle ride(int type) throws Exception {
		Vehicle vehicle = connect(type);
		for (int i = 0; i < 15 && type != 3 && !host.texts().contains("Cancel"); i++) host.idle(200);
		if (host.texts().contains("Cancel")) {
			host.tap("Cancel");
			host.back();
		}
		return vehicle;
	}
}
