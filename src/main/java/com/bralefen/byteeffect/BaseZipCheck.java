package com.bralefen.byteeffect;

import java.io.File;

/**
 * Checks an unpacked effect resource folder against the files its package must hold: it has to be
 * copied and unpacked again when the folder is missing or any listed file is missing or has another
 * size.
 */
public class BaseZipCheck {

    protected static boolean checkZipNeedCopyAndUnZip(AssetsTypeInfo[] list, String srcPath) {
        if (srcPath == null || srcPath.isEmpty() || !new File(srcPath).isDirectory()) {
            return true;
        }
        for (AssetsTypeInfo info : list) {
            File file = new File(srcPath, info.path);
            if (!file.isFile() || file.length() != info.size) {
                return true;
            }
        }
        return false;
    }
}
