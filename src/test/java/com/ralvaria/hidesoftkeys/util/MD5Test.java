/*
 * Checks that MD5.checkMD5 compares the digest stored in an installed "<name>.md5" file with the
 * digest read from the bundled asset. It also checks that SetupTask rewrites an installed asset
 * only when those digests differ. The write and read helpers go through getFileStreamPath, the
 * same app files directory the checks look in.
 */
package com.ralvaria.hidesoftkeys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvaria.hidesoftkeys.SetupTask;
import com.ralvaria.hidesoftkeys.TestDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MD5: the installed .md5 decides whether setup installs an asset again. */
@RunWith(RobolectricTestRunner.class)
public class MD5Test {

    /**
     * Each test gets a fresh Robolectric application, so its files directory starts without the
     * installed files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void write(String name, String text) throws Exception {
        Files.write(context.getFileStreamPath(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(context.getFileStreamPath(name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void checkMD5ComparesInstalledWithAssetDigest() throws Exception {
        // Creates the files directory before anything is written to it through getFileStreamPath.
        context.getFilesDir().mkdirs();
        String asset = MD5.readAssetMD5(context, "busybox");
        // 32 characters is the hex form of a 16-byte MD5 digest.
        assertEquals(32, asset.length());

        assertFalse("missing", MD5.checkMD5(context, "busybox"));
        // The trailing newline must still count as a match.
        write("busybox.md5", asset + "\n");
        assertTrue("matching", MD5.checkMD5(context, "busybox"));
        // A well-formed 32-character digest that is not the asset's must fail.
        write("busybox.md5", "0123456789abcdef0123456789abcdef\n");
        assertFalse("different", MD5.checkMD5(context, "busybox"));
        // Only the first 20 of the 32 characters, with no newline, must not pass as a match.
        write("busybox.md5", asset.substring(0, 20));
        assertFalse("cut short", MD5.checkMD5(context, "busybox"));
        // An asset that does not exist gives false instead of an exception.
        assertFalse("no such asset", MD5.checkMD5(context, "nothing"));
    }

    @Test
    public void setupInstallsAgainOnlyWhenTheDigestDiffers() throws Exception {
        TestDevice.reset();
        // rootAndSetup installs busybox together with its .md5, so installed holds the content
        // setup writes.
        TestDevice.rootAndSetup(context);
        String installed = read("busybox");

        // Only the file changes, and the .md5 stays the same, so setup goes by the stored digest
        // and keeps "changed".
        write("busybox", "changed");
        new SetupTask(context, false, null).doInBackground();
        assertEquals("same digest: kept", "changed", read("busybox"));

        write("busybox.md5", "0123456789abcdef0123456789abcdef\n");
        new SetupTask(context, false, null).doInBackground();
        assertEquals("other digest: installed again", installed, read("busybox"));
        assertTrue(MD5.checkMD5(context, "busybox"));
        // Installing again must also leave the file executable.
        assertTrue(new File(context.getFilesDir(), "busybox").canExecute());
    }
}
