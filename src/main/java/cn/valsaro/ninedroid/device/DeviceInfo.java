/*
 * Collects descriptive text about a connected device and joins it into one line through toString.
 */
package cn.valsaro.ninedroid.device;

public class DeviceInfo {

	private String deviceName;
	private String macAddress;
	private String serialNumber;
	private String firmwareVersion;	
	private String productName;
	private String productType;
	private String buildDate;
	private String bootloaderVersion;
	private String extraInfo;
	private String hardwareVersion;
	
	/**
	 * Each setter ignores null and empty strings, so a value already set is kept rather than
	 * erased.
	 */
	public void setDeviceName(String value) {
		if(value != null && !value.equals(""))
			deviceName = value;
	}
	
	public void setMacAddress(String value) {
		if(value != null && !value.equals(""))
			macAddress = value;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public void setSerialNumber(String value) {
		if(value != null && !value.equals(""))
			serialNumber = value;
	}
	
	public void setFirmwareVersion(String value) {
		if(value != null && !value.equals(""))
			firmwareVersion = value;
	}
	
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setHardwareVersion(String value) {
		if(value != null && !value.equals(""))
			hardwareVersion = value;
	}
	
	@Override
	public String toString() {
		// A field that was never set appears here as the word null.
		return deviceName + "(" + macAddress + ") " + serialNumber + " " + firmwareVersion + " "
				+ productName + " " + productType + " " + buildDate + " " + bootloaderVersion + " "
				+ extraInfo;
	}
	
}
