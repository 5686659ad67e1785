/*
 * Static helpers copy an InputStream into another stream, a byte array, a file or a String, and
 * close streams while logging any error. Every read uses a 1024-byte buffer. Most helpers print
 * IOExceptions and keep what they got so far; copyStream alone throws them. Which streams get
 * closed differs from method to method.
 */
package com.vc.utils.stream;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamReader {

    public static <T extends Closeable> void closeStream(final T stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(StreamReader.class.getSimpleName(), "closeStream: ", e);
            }
        }
    }

    /**
     * Closes neither stream and stops only at end of stream (-1), so the caller owns and closes
     * both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
    }

    /**
     * A read error is printed and the bytes read before it are returned, so the result may be
     * partial; the input stream is left open.
     */
    public static
    @NonNull
    byte[] streamToBytes(final InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] tmp = new byte[1024];
        byte[] bytes;
        int len;
        try {
            while ((len = inputStream.read(tmp)) >= 0) {
                out.write(tmp, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bytes = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Any existing file is deleted and created again before writing. A read of 0 bytes also ends
     * the copy. The finally block closes both streams, including the caller's input.
     */
    public static void streamToFile(InputStream inputStream, File file) {

        if (file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                byte[] bytes = new byte[1024];
                int len;
                try {
                    while (true) {
                        len = inputStream.read(bytes);
                        if (len <= 0) break;
                        outputStream.write(bytes, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                closeStream(inputStream);
                closeStream(outputStream);
            }
        }
    }

    /**
     * Decodes with the platform default charset and adds "\n" after every line, so "a\r\nb" comes
     * back as "a\nb\n" and an empty stream as ""; the stream is closed afterwards.
     */
    public static
    @NonNull
    String stringFromStream(final InputStream stream) {
        final InputStreamReader inputStreamReader = new InputStreamReader(stream);
        final BufferedReader reader = new BufferedReader(inputStreamReader);
        final StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
