/*
 * Registers the shell's TorchProvider under the host package's authority and checks that it serves
 * files from the APK and precache directories with the APK MIME type. It refuses a file in the
 * storage root and a path that climbs out of the APK directory with "..". Test files are written
 * through StoragePaths and deleted afterwards.
 */
package com.ak.torch.base.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.testing.StandInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TorchProviderTest {

    /**
     * Creates the parent directories first, since the storage directories may not exist in a fresh
     * run.
     */
    private static File write(String path, String content) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(ContentResolver resolver, Uri uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Read through the descriptor itself: closing a ParcelFileDescriptor needs java.io opened to Robolectric.
        try (InputStream in = new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor())) {
            byte[] buf = new byte[256];
            // read returns -1 at end of stream, which ends the loop; it never returns 0 here
            // because the buffer is never empty.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The files were written as UTF-8, so they are decoded the same way.
        return out.toString("UTF-8");
    }

    @Test
    public void servesApkAndPrecacheFilesAndRefusesOthers() throws Exception {
        Application app = StandInSdk.bindApplication();
        // The host declares the shell's provider; install intents use content://<authority><absolute path>.
        String authority = app.getPackageName() + ".torchadsdkprovider";
        // Robolectric builds the provider and binds it to this authority, so the resolver below
        // reaches it.
        Robolectric.setupContentProvider(com.ak.torch.shell.provider.TorchProvider.class, authority);
        ContentResolver resolver = app.getContentResolver();
        File apk = write(StoragePaths.getApkDir() + "provider-test.apk", "downloaded apk");
        File precached = write(StoragePaths.getPrecacheDir() + "provider-test.apk", "pre-downloaded apk");
        File outside = write(StoragePaths.getRootDir() + "provider-test.apk", "not for the installer");
        try {
            // The URI path is the file's absolute path appended directly after the authority.
            Uri apkUri = Uri.parse("content://" + authority + apk.getAbsolutePath());
            assertEquals("downloaded apk", read(resolver, apkUri));
            assertEquals("application/vnd.android.package-archive", resolver.getType(apkUri));
            assertEquals("pre-downloaded apk", read(resolver, Uri.parse("content://" + authority + precached.getAbsolutePath())));

            // Both paths must fail with FileNotFoundException: one lies outside the allowed
            // directories, and the other leaves the APK directory through "..".
            for (String path : new String[]{outside.getAbsolutePath(), StoragePaths.getApkDir() + "../provider-test.apk"}) {
                try {
                    read(resolver, Uri.parse("content://" + authority + path));
                    // Reached only if the provider opened the file.
                    fail("served " + path);
                } catch (FileNotFoundException expected) {
                }
            }
        } finally {
            // Other tests of this JVM share the storage dirs.
            apk.delete();
            precached.delete();
            outside.delete();
        }
    }
}
