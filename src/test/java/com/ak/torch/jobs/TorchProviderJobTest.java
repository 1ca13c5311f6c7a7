/*
 * Robolectric test of the SDK's content provider as the package installer uses it. For a file in
 * each of the APK download and precache dirs, it checks the MIME type, the bytes read through the
 * URI, and the display name and size a query returns. A file in the app's files dir, outside both
 * dirs, must fail to open with FileNotFoundException and must give a null query cursor.
 */
package com.ak.torch.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** P1: TorchProvider opens (and names and sizes) the SDK's downloaded APK files for the installer, and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class TorchProviderJobTest {

    @Test
    public void opensApksOfTheDownloadAndPrecacheDirsOnly() throws Exception {
        StandInSdk.init();
        // The returned authority goes into every URI built below.
        String authority = DownloadJobTest.declareProviderAndInstaller();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String dir : new String[]{StoragePaths.getApkDir(), StoragePaths.getPrecacheDir()}) {
            File apk = new File(dir, "app.apk");
            // mkdirs creates the dir if it does not exist yet, so the write below can succeed.
            apk.getParentFile().mkdirs();
            // Each dir's file holds different content, so serving the other dir's file would fail
            // the byte comparison.
            byte[] data = ("apk in " + dir).getBytes(StandardCharsets.UTF_8);
            Files.write(apk.toPath(), data);
            Uri uri = Uri.parse("content://" + authority + apk.getAbsolutePath());
            assertEquals(DownloadJobTest.APK_TYPE, resolver.getType(uri));
            // Not closed: closing a descriptor stream needs java.io opened to Robolectric on this JVM.
            InputStream in = resolver.openInputStream(uri);
            assertArrayEquals(dir, data, in.readAllBytes());
            // The installer asks the URI for the file's name and size.
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("app.apk", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
                assertEquals(data.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            }
        }
        // The app's files dir lies outside both APK dirs, even though the file name ends in .apk.
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret.apk");
        Files.write(other.toPath(), new byte[]{1});
        Uri otherUri = Uri.parse("content://" + authority + other.getAbsolutePath());
        try {
            resolver.openInputStream(otherUri);
            fail("a file outside the SDK's APK dirs was served");
        } catch (FileNotFoundException expected) {
        }
        // A query for the outside file returns no cursor at all.
        assertNull(resolver.query(otherUri, null, null, null, null));
    }
}
