/*
 * Writes a small file into the application's cache directory and reads it back through the
 * ContentResolver under the cache provider's authority. It then checks that a URI whose path
 * escapes the cache directory is refused with FileNotFoundException.
 */
package com.vc.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A client reads a cached file through the ContentResolver; paths out of the cache are
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedFileProviderTest {

    @Test
    public void servesCachedFilesOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "logs.zip"))) {
            out.write("zip bytes".getBytes(StandardCharsets.UTF_8));
        }
        // The authority resource is a format string, and the package name fills it, so the URI
        // matches the provider registered for this application id.
        String authority = app.getString(R.string.uri_authority_cache, app.getPackageName());

        // read through the descriptor; closing a ParcelFileDescriptor needs java.io opened to
        // Robolectric, which the build's argLine does not do
        ParcelFileDescriptor pfd = app.getContentResolver().openFileDescriptor(Uri.parse("content://" + authority + "/logs.zip"), "r");
        // The bytes are read straight from the raw FileDescriptor, so the ParcelFileDescriptor
        // itself is never closed here.
        try (InputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            assertEquals("zip bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try {
            // "%2F" is the encoded slash, so the single path segment decodes to "../shared_prefs",
            // a directory beside the cache rather than inside it.
            app.getContentResolver().openFileDescriptor(Uri.parse("content://" + authority + "/..%2Fshared_prefs"), "r");
            // This line is reached only if openFileDescriptor returns instead of throwing.
            fail("a path out of the cache was served");
        } catch (FileNotFoundException expected) {
        }
    }
}
