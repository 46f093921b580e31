package cn.valsaro.ninedroid.device;

import static org.junit.Assert.assertEquals;

import cn.valsaro.ninedroid.AppTestBase;
import java.util.List;
import org.junit.Test;
import vehicle.Vehicle;

/** J8: the seven information pages (types 1 and 3) and the one page of type 2 show the vehicle's values. */
public class DetailPagesTest extends AppTestBase {

	/** The value in the row under the title. */
	String value(String title) {
		List<String> texts = host.texts();
		return texts.get(texts.indexOf(title) + 1);
	}

	double number(String title) {
		return Double.parseDouble(value(title).replaceAll("[^0-9.:-]", ""));
	}

	void open(int row) throws Exception {
		host.item("nb_listView", row);
		host.idle(500);
	}

	@Test
	public void sevenPagesShowTheVehiclesRegisters() throws Exception {
		Vehicle vehicle = connect(3);
		host.tap("Details");
		open(0);
		assertEquals("V3C17110E00789", value("Serial number"));
		assertEquals("123456", value("Bluetooth pairing code"));
		assertEquals("V1.2.5", value("Firmware version"));
		host.back();
		open(1);
		assertEquals(vehicle.register(34) + "%", value("Battery level"));
		host.back();
		open(2);
		assertEquals("16.00Km/h", value("Normal maximum speed"));
		assertEquals("10.00Km/h", value("Speed limit"));
		host.back();
		open(3);
		String[] t = value("Total running time").split(":");
		int total = vehicle.register(50) | vehicle.register(51) << 16;
		assertEquals(total, Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]), 2);
		host.back();
		open(4);
		assertEquals(vehicle.register(62) / 10.0, number("Body temperature"), 0.2);
		host.back();
		open(5);
		assertEquals("12.05V", value("12 V supply voltage"));
		assertEquals("5.01V", value("5 V supply voltage"));
		assertEquals((short) vehicle.register(80) / 100.0, number("System current"), 0.5);
		host.back();
		open(6);
		assertEquals((short) vehicle.register(97) / 100.0, number("Pitch angle"), 0.5);
	}

	@Test
	public void typeTwoHasOnePageOfValues() throws Exception {
		Vehicle vehicle = ride(2);
		host.tap("Details");
		host.idle(1500);
		assertEquals("V2B16030D00456", value("Serial number"));
		assertEquals("V1.1.5", value("Firmware version"));
		assertEquals(vehicle.register(34) + "%", value("Battery level"));
		int mileage = vehicle.register(41) | vehicle.register(42) << 16;
		assertEquals(mileage / 1000.0, number("Total riding mileage"), 0.05);
	}
}
