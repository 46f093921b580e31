/*
 * Describes one GATT service by its UUID and a map from role name to characteristic UUID.
 * getCharacteristicProperties turns a role back into a BluetoothGattCharacteristic property flag.
 */
package cn.valsaro.ninedroid.common;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GattProfile {
	
	private String serviceUuid;
	/**
	 * The map is keyed by role, so putting the same role again replaces its UUID. It is created on
	 * the first put.
	 */
	private HashMap characteristics = null;
	
	public void setServiceUuid(String uuid) {
		serviceUuid = uuid;
	}
	
	public boolean isService(String uuid) {
		return serviceUuid == null ? false : serviceUuid.equalsIgnoreCase(uuid);
	}
	
	public void putCharacteristic(String name, String uuid) {
		if(characteristics == null)
			characteristics = new HashMap();
		characteristics.put(name, uuid);
	}

	/**
	 * UUIDs match case-insensitively and the search stops at the first match. A known role maps to
	 * a single flag, for example characteristic.write gives PROPERTY_WRITE. An unknown role or no
	 * match gives 0.
	 */
	@SuppressWarnings("unchecked")
	public int getCharacteristicProperties(String uuid) {
		int properties = 0;
		if(characteristics != null) {
			Iterator iterator = characteristics.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry item = (Map.Entry) iterator.next();
				if(((String)item.getValue()).equalsIgnoreCase(uuid)) {
					String name = (String)item.getKey();
					properties = 0;
					if(name.equals("characteristic.read"))
						properties |= BluetoothGattCharacteristic.PROPERTY_READ;
					if(name.equals("characteristic.write"))
						properties |= BluetoothGattCharacteristic.PROPERTY_WRITE;
					if(name.equals("characteristic.notify"))
						properties |= BluetoothGattCharacteristic.PROPERTY_NOTIFY;
					if(name.equals("characteristic.indication"))
						properties |= BluetoothGattCharacteristic.PROPERTY_INDICATE;
					break;
				}
			}	
		}
		return properties;
	}
	
}
