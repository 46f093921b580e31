/*
 * Extracts each entry of a zip archive under a target directory, and throws on any entry whose
 * path resolves outside it.
 */
package cn.valsaro.ninedroid.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	public static void unzip(String archive, String directory) throws IOException {
		
		ZipEntry entry;
		String name;
		
		ZipInputStream input = new ZipInputStream(new FileInputStream(archive));
		try {
			while ((entry = input.getNextEntry()) != null) {
				name = entry.getName();			
				if (entry.isDirectory()) {
					// Drops the trailing slash of a directory entry, so "assets/" becomes
					// "assets".
					name = name.substring(0, name.length() - 1);
					File folder = resolveEntry(directory, name);
					folder.mkdirs();
				} else {
					File file = resolveEntry(directory, name);
					file.createNewFile();
					FileOutputStream output = new FileOutputStream(file);
					try {
						int count;
						byte buf[] = new byte[1024];
						// read returns -1 at the end of the current entry, so this loop copies
						// exactly one entry's bytes.
						while ((count = input.read(buf)) != -1) {
							output.write(buf, 0, count);
							output.flush();
						}
					} finally {
						output.close();
					}
				}
			}
		} finally {
			input.close();
		}

	}

	private static File resolveEntry(String directory, String name) throws IOException {
		File target = new File(directory + File.separator + name);
		File base = new File(directory + File.separator).getCanonicalFile();
		File resolved = target.getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		// Canonical paths resolve .. and links. Comparing against the base plus a separator keeps
		// /data/outx from passing for /data/out. An entry "../x" therefore throws and stops the
		// extraction.
		if (!resolved.equals(base) && !resolved.getPath().startsWith(basePath))
			throw new IOException("Zip entry outside of target directory: " + name);
		return target;
	}
	
}
