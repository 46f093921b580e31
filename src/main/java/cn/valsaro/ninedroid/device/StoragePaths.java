/*
 * apkFile is computed from baseDir once at class load. The other names are bare file names meant
 * to be joined with a directory.
 */
package cn.valsaro.ninedroid.device;

import android.os.Environment;

public class StoragePaths {

	public static String baseDir = Environment.getExternalStorageDirectory().getPath() + "/Ninedroid/";
	public static String apkFile = baseDir + "Ninedroid.apk";
	public static String firmwareFileName = "fw.bin";
	public static String chineseFileName = "cn.txt";
	public static String englishFileName = "en.txt";
	public static String tempFileName = "download.temp";
	
}
