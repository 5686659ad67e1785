/*
 * Writes four files into the logs directory: the system log, an engine log, an XML file and a .gz
 * file. It then stops log saving and unzips the archive from the external files directory. The
 * archive must hold exactly the two plain logs with their text.
 */
package com.vc.utils.file;

import static org.junit.Assert.assertEquals;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.utils.log.LogcatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogsZipTest {

    @Test
    public void onlyTheLogFilesAreZippedAndCopiedOut() throws IOException {
        App.AppContext = RuntimeEnvironment.getApplication();
        String logsDir = AppFilesHelper.getLogsDirPath();
        // The system and engine logs are the two files expected in the archive. The XML and .gz
        // files written next to them must be left out.
        write(new File(logsDir, LogcatHelper.LOG_FILE_NAME), "system log");
        write(new File(logsDir, "jni_0.log"), "engine log");
        write(new File(logsDir, "settings.xml"), "<settings/>");
        write(new File(logsDir, "jni_1.log.gz"), "old");

        // The archive is read as soon as this call returns, so it must be complete by then.
        TrueConfSDK.getInstance().stopSavingLogs();

        Map<String, String> expected = new HashMap<>();
        expected.put(LogcatHelper.LOG_FILE_NAME, "system log");
        expected.put("jni_0.log", "engine log");
        File zip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs.zip");
        // Map equality means any extra entry, such as the XML or .gz file, fails the test.
        assertEquals(expected, unzip(zip));
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> unzip(File zip) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // getNextEntry moves to the start of the next entry and returns null after the last
            // one.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, so the loop stops there and
                // never reads into the next entry.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // Each entry's bytes are decoded as UTF-8, matching how the files were written.
                entries.put(entry.getName(), bytes.toString("UTF-8"));
            }
        }
        return entries;
    }
}
