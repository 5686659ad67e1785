/*
 * Copies single files, named sets of files and whole directory trees, deletes directory contents
 * and leftover cache files, and packs files into a zip archive. copyDirectory walks the tree
 * recursively and hands each non-directory to copyFile, which collectInfoFiles also calls once per
 * name. copyFile prints or swallows its own errors, while zipFiles passes stream errors on to its
 * caller.
 */
package com.vc.utils.file;

import com.vc.app.App;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CopyFileUtils {

    /**
     * Resolves each name against both directories and copies it; a failure for one name is printed
     * and the loop goes on with the next, so the set is copied name by name on a best-effort
     * basis.
     */
    public static void collectInfoFiles(Set<String> files, File sourceDir, File targetDir) {
        for (String logFileName : files) {
            try {
                final File src = new File(sourceDir, logFileName);
                final File des = new File(targetDir, logFileName);
                copyFile(src, des);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        copyDirectory(srcDir, destDir, null);
    }

    /**
     * A directory has each child copied into a same-named child of destDir, and anything else is
     * copied as a file, so passing a plain file copies just that file. The filter is applied at
     * every level, so a subdirectory whose name it rejects is skipped along with all of its
     * contents.
     */
    public static void copyDirectory(File srcDir, File destDir, FilenameFilter filter) throws IOException {
        if (srcDir.isDirectory()) {
            if (!destDir.exists()) {
                // mkdir creates only this last level, so destDir's parent must already exist when
                // the walk starts.
                destDir.mkdir();
            }
            String[] children = null;
            if (filter == null) {
                children = srcDir.list();
            } else {
                children = srcDir.list(filter);
            }
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(srcDir, children[i]), new File(destDir, children[i]), filter);
            }
        } else {
            copyFile(srcDir, destDir);
        }
    }

    /**
     * 复制单个文件，目标文件已存在时先删除
     *
     * @param src
     * @param dest
     */
    public static void copyFile(File src, File dest) {
        {
            if (dest.exists()) {
                dest.delete();
            }
            // Reached with dest still present only if the delete failed; then nothing is copied
            // and the old file stays as it was.
            if (!dest.exists()) {
                try {
                    dest.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                return;
            }
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is written with its exact length, so the last partial chunk adds no
                // padding.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (FileNotFoundException e) {
                // A missing or unreadable src leaves dest as the empty file created above.
                return;
            } catch (IOException e) {
                // 读写出错时忽略，只关闭流
            } finally {
                // The two streams are closed separately and close errors are ignored, so a failed
                // close of in still lets out be closed.
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
            }
        }
    }

    // 删除文件夹，包括里面所有文件
    public static void removeDir(File path) {
        if (path != null && path.exists() && path.isDirectory()) {

            // Only direct children are deleted; File.delete does not remove a non-empty directory,
            // so a child directory with contents stays, and then path itself is not removed
            // either.
            if (path.listFiles().length > 0) {
                File[] files = path.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
            path.delete();
        }
    }

    // 删除缓存目录中的 .pcm 和 echo.log 文件
    public static void removePcmFilesFromCashDirectory() {
        File path = App.getAppContext().getCacheDir();
        if (path != null && path.exists() && path.isDirectory()) {
            File[] files = path.listFiles();
            if (files.length > 0) {
                for (File f : files) {
                    String fileName = f.getName();
                    // Matches by suffix at the top level of the cache directory only, so any name
                    // ending in echo.log, not just echo.log itself, is deleted.
                    if (fileName.endsWith(".pcm") || fileName.endsWith("echo.log")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * willSaveDirectory is the archive file itself, not a folder: it is deleted and recreated
     * empty, and if the delete fails the method returns without writing anything. Each entry is
     * named by the bare file name, so paths are flattened, and two inputs with the same name make
     * ZipOutputStream throw on the duplicate entry.
     */
    public static void zipFiles(File[] files, File willSaveDirectory)
            throws IOException {
        if (willSaveDirectory.exists()) {
            willSaveDirectory.delete();
        }
        if (!willSaveDirectory.exists()) {
            try {
                willSaveDirectory.createNewFile();
            } catch (IOException E) {
                E.printStackTrace();
            }
        } else {
            return;
        }
        ZipOutputStream zos = null;
        try {
            FileOutputStream out = new FileOutputStream(willSaveDirectory);
            zos = new ZipOutputStream(new BufferedOutputStream(out));
            File[] fs = files;
            for (File f : fs) {
                if (!f.isDirectory()) {
                    ZipEntry ze = new ZipEntry(f.getName());
                    zos.putNextEntry(ze);
                    FileInputStream in = new FileInputStream(f);
                    byte bw[] = new byte[1024];
                    int l;
                    while ((l = in.read(bw)) > 0) {
                        zos.write(bw, 0, l);
                    }
                    in.close();
                    zos.closeEntry();
                } else {
                    // 如果需要压缩文件夹，就要遍历这个文件夹所有文件
                    File[] listFiles = f.listFiles();
                    // Only the direct children of a directory argument are added, each under its
                    // own name without the directory prefix.
                    for (File zipFile : listFiles) {
                        ZipEntry ze = new ZipEntry(zipFile.getName());
                        zos.putNextEntry(ze);
                        FileInputStream in = new FileInputStream(zipFile);
                        byte bw[] = new byte[1024];// 缓冲流，效率高
                        int l;
                        while ((l = in.read(bw)) > 0)// 读和写
                            zos.write(bw, 0, l);// 读到什么写出什么，知道读完为止
                        in.close();
                        zos.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            // The error reaches the caller, but the finally block still closes zos, which finishes
            // the archive with the entries written so far.
            throw e;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException E) {
                }
            }
        }
    }
}
