package com.engine.logfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Packs a folder into a zip file and unpacks a zip file into a folder. */
public class ZipUtils {

    /** Unpacks every entry of zipPath below targetDir; entries that would land outside are refused. */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        File root = new File(targetDir).getCanonicalFile();
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + root);
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(root.getPath() + File.separator) && !out.equals(root)) {
                    throw new IOException("zip entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** Packs the file or folder sourcePath (its contents, relative paths kept) into zipPath. */
    public static void zip(String sourcePath, String zipPath) throws IOException {
        File source = new File(sourcePath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (source.isDirectory()) {
                add(out, source, "");
            } else {
                addFile(out, source, source.getName());
            }
        }
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                add(out, child, prefix + child.getName() + "/");
            } else {
                addFile(out, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
