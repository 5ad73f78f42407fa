/*
 * Builds an archive whose only entry is ../outside.png, unzips it into its own folder with
 * UnZipTask and waits until the task is FINISHED, then expects no file in the parent folder and
 * the archive still in place.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unzip rule the sticker packs rest on: nothing is written outside the target. */
@RunWith(RobolectricTestRunner.class)
public class UnZipTaskTest {
    @Rule public TemporaryFolder device = new TemporaryFolder();

    @Test
    public void anEntryPointingOutsideTheTargetIsRefusedAndTheArchiveKept() throws Exception {
        File target = device.newFolder("sticker");
        File zip = new File(target, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.png"));
            out.write(new byte[] {1, 2, 3});
        }

        UnZipTask task = new UnZipTask(zip.getPath(), target.getPath() + "/");
        task.execute();

        // Polled because execute runs the task in the background and returns before it has
        // finished.
        assertTrue(AppStart.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        assertFalse(new File(device.getRoot(), "outside.png").exists());
        assertTrue(zip.exists());
    }
}
