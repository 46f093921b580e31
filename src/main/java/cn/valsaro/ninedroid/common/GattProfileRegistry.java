/*
 * Holds a fixed table of GattProfile entries, built once when the class loads. It answers whether
 * a service UUID is known and which property flag a characteristic under that service has.
 */
package cn.valsaro.ninedroid.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GattProfileRegistry {

	private static HashMap profiles = new HashMap();
	
	public static boolean isKnownDevice(String uuid) {
		for (Map.Entry item : (Set<Map.Entry>) profiles.entrySet()) {
			if (((GattProfile) item.getValue()).isService(uuid))
				return true;
		}
		return false;
	}

	/**
	 * Only the first profile whose service matches is asked, and an unknown service gives 0.
	 * Example: service 6e400001-… with characteristic 6e400002-… yields PROPERTY_WRITE. No two
	 * services in the table share a UUID, so HashMap order does not change the result.
	 */
	public static int getCharacteristicProperties(String serviceUuid, String charUuid) {
		for (Map.Entry item : (Set<Map.Entry>) profiles.entrySet()) {
			GattProfile profile = (GattProfile)item.getValue();
			if(profile.isService(serviceUuid))
				return profile.getCharacteristicProperties(charUuid);
		}
		return 0;
	}

	static {
		GattProfile profile;
		
		// HMSoft module
		profile = new GattProfile();
		profile.setServiceUuid("0000ffe0-0000-1000-8000-00805f9b34fb");
		profile.putCharacteristic("characteristic.notify", "0000ffe1-0000-1000-8000-00805f9b34fb");
		profiles.put("HMSoft", profile);
		
		// Nordic module
		profile = new GattProfile();
		profile.setServiceUuid("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
		profile.putCharacteristic("characteristic.read", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
		profile.putCharacteristic("characteristic.write", "6e400002-b5a3-f393-e0a9-e50e24dcca9e");
		profiles.put("NORDIC", profile);

		// Mi bracelet
		profile = new GattProfile();
		profile.setServiceUuid("00001802-0000-1000-8000-00805f9b34fb");
		profile.putCharacteristic("characteristic.write", "00002a06-0000-1000-8000-00805f9b34fb");
		profiles.put("MI_BRACELET", profile);
	}
	
}
