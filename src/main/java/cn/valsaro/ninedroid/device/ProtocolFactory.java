/*
 * Chooses a DeviceProtocol implementation from the application's device type and holds the notify
 * and indication switches.
 */
package cn.valsaro.ninedroid.device;

import cn.valsaro.ninedroid.BaseApplication;

public class ProtocolFactory {
	
	private DeviceProtocol protocol;
	/**
	 * These are static, so all factory instances share these flags even though the accessors are
	 * instance methods.
	 */
	private static boolean notifyEnabled = false;
	private static boolean indicationEnabled = false;
	
	public DeviceProtocol createProtocol() {
		
		// Types 2 and 3 get their own protocols; any other value falls back to Protocol6. Each
		// call builds a new instance.
		switch(BaseApplication.getInstance().getDeviceType()) {
		case 2: 
			protocol = new Protocol9();
			break;
		case 3: 
			protocol = new Protocol10();
			break;
		default: 
			protocol = new Protocol6();
			break;
		}
		return protocol;
		
	}
	
	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}
	
	public void setNotifyEnabled(boolean enabled) {
		notifyEnabled = enabled;
	}
	
	public boolean isIndicationEnabled() {
		return indicationEnabled;
	}
	
	public void setIndicationEnabled(boolean enabled) {
		indicationEnabled = enabled;
	}

}
