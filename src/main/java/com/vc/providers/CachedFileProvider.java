/*
 * Serves files from the app's cache directory to other apps as read-only file descriptors,
 * addressed by URIs whose single path segment is the file name. onCreate builds the URI matcher
 * from a string resource and the package name. openFile matches the URI, resolves the name against
 * the cache directory, and opens the file only if its canonical path lies under that directory.
 * The query, insert, update, delete and getType overrides do nothing and return 0 or null.
 */
package com.vc.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.vc.videochat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ContentProvider class. Used to access cached files.
 *
 */
public class CachedFileProvider extends ContentProvider {
    private static final String TAG = CachedFileProvider.class.getSimpleName();

    private static final int MATCH_CACHE = 1;

    private UriMatcher uriMatcher;

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();

        String packageName = context.getPackageName();
        String cacheUriAuthority = context.getString(R.string.uri_authority_cache, packageName);

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" matches exactly one path segment of any text, so a nested path such as a/b gets
        // NO_MATCH and is rejected by openFile.
        uriMatcher.addURI(cacheUriAuthority, "*", MATCH_CACHE);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        switch (uriMatcher.match(uri)) {
            case MATCH_CACHE:
                String fileName = uri.getLastPathSegment();
                File cacheDir = getContext().getCacheDir();
                File file = new File(cacheDir, fileName);
                // The decoded segment can still resolve outside the cache directory, for example
                // "..", so the resolved location is checked before opening.
                if (!isInsideDirectory(cacheDir, file)) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            default:
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    /**
     * Compares canonical paths, with a trailing separator forced onto the directory: with dir
     * /c/cache, "x" resolves to /c/cache/x and passes, "../x" resolves to /c/x and fails, and
     * /c/cache2/x fails because it does not start with "/c/cache/".
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator)
                    ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so openFile reports it as not
            // found.
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
