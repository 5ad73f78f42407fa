/*
 * Extracts one archive on a background thread and deletes it if every step succeeded.
 * doInBackground walks the entries through unzipEntry, which checks each path with resolveEntry
 * and makes folders with createDir. It then hands the same archive and folder to UnzipUtil. Any
 * exception makes the result false, including an entry path outside the target folder or a folder
 * that can't be made. On false, onPostExecute keeps the archive.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipTask extends AsyncTask<String, Void, Boolean> {
    String zipFile, unzipLocation;

    public UnZipTask(String zipFile, String unzipLocation) {
        this.zipFile = zipFile;
        this.unzipLocation = unzipLocation;
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        ZipFile zipfile = null;
        File compressedFile = new File(zipFile);
        try {
            zipfile = new ZipFile(compressedFile);
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                unzipEntry(zipfile, entry, unzipLocation);
            }
            // Runs only after every entry passed; a failure in this call also makes the result
            // false.
            new UnzipUtil(zipFile, unzipLocation).unzip();
        } catch (Exception e) {
            return false;
        } finally {
            // The archive is closed on both the success and the failure path.
            try {
                if (zipfile != null)
                    zipfile.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            try {
                File objFile = new File(zipFile);
                if (objFile.exists()) {

                    // Runs only when doInBackground returned true. The result of delete is not
                    // checked.
                    objFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    // Creates the directory structure and an empty file for each entry
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(resolveEntry(outputDir, entry.getName()));
            return;
        }

        // The parent folder is made first, because a file entry may come before its folder entry
        // or without one.
        File outputFile = resolveEntry(outputDir, entry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    private File resolveEntry(String outputDir, String name) throws IOException {
        // Canonical paths resolve ".." and links before comparing. With outputDir "/s" and name
        // "../a.png", the target is "/a.png", which fails the check below and throws.
        // doInBackground turns that into false.
        File base = new File(outputDir).getCanonicalFile();
        File target = new File(outputDir, name).getCanonicalFile();
        String basePath = base.getPath();
        // Adding the separator keeps a sibling such as "/s2/x" from passing as inside "/s".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        // A folder that can't be made throws. The catch in doInBackground turns that into false.
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

}
