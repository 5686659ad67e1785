/*
 * Builds a text report of directory trees: for each directory a dashed header and one line per
 * entry, then the same block for each of its subdirectories in turn. All output goes into one
 * static StringBuilder through the print helpers. Each public listFiles call clears it, fills it,
 * and clears it again after copying out the text, so calls must not overlap. A directory that
 * cannot be listed yields error lines instead of entries.
 */
package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;

public class ListFilesUtils {
    private static final String EITHER_DIRECTORY_DOES_NOT_EXIST_OR_IS_NOT_A_DIRECTORY = "Either directory does not exist or is not a directory";
    private static final String ERROR_WITH = "Error with ";
    private static final String FILE_LISTING = " file listing...";
    private static final String LINE_SEPARATOR = "----------------------";
    private static final String BYTES = " bytes";
    public static final String SPACE = " ";

    public static final String F_PREFIX = "[F] : ";
    public static final String D_PREFIX = "[D] : ";
    private static final char D_CHAR = 'D';

    public static final char GO_TO_NEXT_LINE = '\n';

    private static final StringBuilder sb = new StringBuilder();

    private static void println(String s) {
        sb.append(s).append(GO_TO_NEXT_LINE);
    }

    private static void print(String s) {
        sb.append(s);
    }

    private static void print(long value) {
        sb.append(value);
    }

    //递归
    private static void doFileFilterListing(String directoryName, String filter){

        // A null name appends nothing, not even a header.
        if (directoryName == null)
            return;
        println(LINE_SEPARATOR);
        print(directoryName);
        println(FILE_LISTING);
        println(LINE_SEPARATOR);
        File directory = new File(directoryName);
        // A non-null filter keeps only names starting with that prefix; null lists every name.
        FilenameFilter filterObj = filter == null ? null : (file, s) -> {
            return s.startsWith(filter);
        };
        // get a listing of all files in the directory
        String[] filesInDir = directory.list(filterObj);
        // have to check for null because the list() method of File will
        // return null if directory not found
        printFiles(filesInDir, directoryName);

        // Recursion uses an unfiltered listFiles, so subdirectories are entered even when their
        // names fail the prefix filter. This gives a depth-first walk where each directory's own
        // entries come before its subdirectories' blocks.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child == null)
                    continue;
                if (!child.exists())
                    continue;
                if (child.isDirectory()) {
                    doFileFilterListing(child.getAbsolutePath(), filter);    //递归
                }
            }
        }
    }

    public static String listFiles(String directoryName) {
        if (directoryName == null)
            return "";
        sb.setLength(0);
        doFileFilterListing(directoryName, null);
        String string = sb.toString();
        sb.setLength(0);
        return string;
    }


    public static String listFiles(String[] directorys) {
        if (directorys == null)
            return "";

        sb.setLength(0);
        for (int i = 0; i < directorys.length; i++) {
            // Each directory is tagged by its index, e.g. the second one is preceded by a line D1;
            // a null element produces only the tag.
            sb.append(D_CHAR).append(i).append(GO_TO_NEXT_LINE);
            doFileFilterListing(directorys[i], null);
        }
        String string = sb.toString();
        sb.setLength(0);
        return string;
    }

    private static void printFiles(String[] filesInDir, String directoryName) {
        // have to check for null because the list() method of File will
        // return null if directory not found
        if (filesInDir == null) {
            // Null means list() failed, e.g. the path is missing or is a plain file, so the report
            // shows "Error with <name>" followed by the explanation line.
            print(ERROR_WITH);
            println(directoryName);
            println(EITHER_DIRECTORY_DOES_NOT_EXIST_OR_IS_NOT_A_DIRECTORY);
        } else {
            String filename;
            int length = filesInDir.length;
            for (int i = 0; i < length; i++) {
                filename = filesInDir[i];
                if (filename == null)
                    continue;
                File curFile = new File(directoryName, filename);
                // Directories print as "[D] : dir/name"; files print as "[F] : dir/name size
                // bytes".
                if (curFile.isDirectory()) {
                    print(D_PREFIX);
                    print(directoryName);
                    print(File.separator);
                } else {
                    print(F_PREFIX);
                    print(directoryName);
                    print(File.separator);
                    print(filename);
                    print(SPACE);
                    print(curFile.length());
                    // Reusing filename makes the println below end the file line with " bytes";
                    // e.g. directory /data and a 10-byte a.txt give "[F] : /data/a.txt 10 bytes".
                    filename = BYTES;
                }
                println(filename);
            }
        }
    }

}
