/*
 * Pairs a name with either a number or a text value, depending on the constructor. The value not
 * supplied stays 0 or null.
 */
package cn.valsaro.ninedroid.common;

public class VersionEntry {
	
	private String name;
	private float number = 0;
	private String text = null;
	
	public VersionEntry() {
	}
	
	public VersionEntry(String id) {
		name = id;
	}
	
	public VersionEntry(String id, float v) {
		name = id;
		number = v;
	}
	
	public VersionEntry(String id, String t) {
		name = id;
		text = t;
	}
	
	public String getName() {
		return name;
	}
	
	public float getNumber() {
		return number;
	}
	
	public String getText() {
		return text;
	}

}
