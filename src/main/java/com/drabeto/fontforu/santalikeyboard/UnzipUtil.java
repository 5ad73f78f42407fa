/*
 * Copies the bytes of each non-directory entry of a zip archive into a file of the same relative
 * name under the target folder. It reuses one buffer for all entries, and closes the archive even
 * when an entry fails.
 */
package com.drabeto.fontforu.santalikeyboard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Writes the bytes of every file entry of zipFile under location. UnZipTask has already checked
 * the entry paths and made the folders and empty files.
 */
public class UnzipUtil {
	String zipFile, location;

	public UnzipUtil(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() throws IOException {
		ZipFile zipfile = new ZipFile(new File(zipFile));
		try {
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			// One 4 KB buffer is shared by every entry, so each read copies at most 4096 bytes.
			byte[] buffer = new byte[4096];
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				// Directory entries hold no data to copy.
				if (entry.isDirectory())
					continue;
				InputStream in = new BufferedInputStream(zipfile.getInputStream(entry));
				// The entry name is resolved against location. FileOutputStream creates or
				// truncates the file, so earlier contents are replaced, and it throws if the
				// parent folder does not exist.
				OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(location, entry.getName())));
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					// Closing out flushes the buffered tail of the entry to disk.
					out.close();
					in.close();
				}
			}
		} finally {
			// An IOException from any entry still reaches the caller, and the entries after it are
			// not written.
			zipfile.close();
		}
	}
}
