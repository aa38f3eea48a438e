/*
 * Rewrites, through reflection on the class loader's pathList object, the native library directory
 * list, so that libraries in a given directory are found before all others. loadNativeLibDir picks
 * a variant by platform level. Newer levels rebuild the path elements with the one-argument
 * makePathElements and fall back to the three-argument form. Older levels use the three-argument
 * form and fall back to rewriting a File array. Each variant drops the directory's earlier entry
 * before putting it first, so calling again does not add a second copy.
 */
package app.unity.loader;

import android.os.Build;

import sudcommon.util.android.app.ReflectionUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tech.renlefen.logger.LogUtils;

// Puts a directory at the front of a class loader's native library search path
public final class NativeLibraryPatcher {
    public static void installNativeLibDirFirst(ClassLoader classLoader, File libDir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object pathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
        List<File> nativeLibraryDirectories = (List) ReflectionUtils.findField(pathList, "nativeLibraryDirectories").get(pathList);
        // A null list is replaced by a fresh one that is never stored back; it only feeds the path
        // elements built below.
        if (nativeLibraryDirectories == null) {
            nativeLibraryDirectories = new ArrayList<>(2);
        }
        // Only the first equal entry is removed. For example, [/a, /lib, /b] with libDir /lib
        // becomes [/lib, /a, /b].
        Iterator<File> libDirIt = nativeLibraryDirectories.iterator();
        while (libDirIt.hasNext()) {
            if (libDir.equals(libDirIt.next())) {
                libDirIt.remove();
                break;
            }
        }
        // This changes the list held by pathList in place. If that list rejects changes, the
        // exception reaches the fallback in loadNativeLibDir.
        nativeLibraryDirectories.add(0, libDir);
        List<File> systemNativeLibraryDirectories = (List) ReflectionUtils.findField(pathList, "systemNativeLibraryDirectories").get(pathList);
        if (systemNativeLibraryDirectories == null) {
            systemNativeLibraryDirectories = new ArrayList<>(2);
        }
        // App directories come before system directories, so the search order is libDir, the other
        // app directories, then the system ones.
        List<File> allNativeLibraryDirectories = new ArrayList<>(nativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
        allNativeLibraryDirectories.addAll(nativeLibraryDirectories);
        allNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);
        Object[] elements = (Object[]) ReflectionUtils.findMethod(pathList, "makePathElements", List.class).invoke(pathList, new Object[]{allNativeLibraryDirectories});
        // The rebuilt elements replace nativeLibraryPathElements; editing the directory list alone
        // would leave that array unchanged.
        ReflectionUtils.findField(pathList, "nativeLibraryPathElements").set(pathList, elements);
    }

    public static void prependNativeLibDir(ClassLoader classLoader, File libDir) throws IllegalAccessException, NoSuchFieldException {
        Object pathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
        Field nativeLibraryDirs = ReflectionUtils.findField(pathList, "nativeLibraryDirectories");
        // This layout holds a File array instead of a List. Any failure here propagates out of
        // loadNativeLibDir, because this is the last fallback.
        File[] oldValues = (File[]) nativeLibraryDirs.get(pathList);
        List<File> libDirs = new ArrayList<>(oldValues.length + 1);
        libDirs.add(libDir);
        for (File f : oldValues) {
            // Every equal entry is dropped, unlike the list variants, which drop only the first.
            // For example, [/a, /lib] becomes [/lib, /a].
            if (!libDir.equals(f)) {
                libDirs.add(f);
            }
        }
        nativeLibraryDirs.set(pathList, libDirs.toArray(new File[0]));
    }

    public static void installNativeLibDirLegacy(ClassLoader classLoader, File libDir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object pathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
        List<File> nativeLibraryDirectories = (List) ReflectionUtils.findField(pathList, "nativeLibraryDirectories").get(pathList);
        if (nativeLibraryDirectories == null) {
            nativeLibraryDirectories = new ArrayList<>(2);
        }

        Iterator<File> libDirIt = nativeLibraryDirectories.iterator();
        while (libDirIt.hasNext()) {
            if (libDir.equals(libDirIt.next())) {
                libDirIt.remove();
                break;
            }
        }
        nativeLibraryDirectories.add(0, libDir);

        List<File> systemNativeLibraryDirectories = (List) ReflectionUtils.findField(pathList, "systemNativeLibraryDirectories").get(pathList);
        if (systemNativeLibraryDirectories == null) {
            systemNativeLibraryDirectories = new ArrayList<>(2);
        }
        List<File> allNativeLibraryDirectories = new ArrayList<>(
                nativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
        allNativeLibraryDirectories.addAll(nativeLibraryDirectories);
        allNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);

        // The three-argument form is given null and an empty list for its extra parameters.
        Method findNativeLibraryMethod = ReflectionUtils.findMethod(pathList, "makePathElements", List.class, File.class, List.class);
        Object[] elements = (Object[]) findNativeLibraryMethod.invoke(pathList, allNativeLibraryDirectories, null,
                new ArrayList<>());
        ReflectionUtils.findField(pathList, "nativeLibraryPathElements").set(pathList, elements);
    }

    public static void loadNativeLibDir(ClassLoader classLoader, File libDir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // A missing directory leaves the class loader unchanged.
        if (!libDir.exists()) {
            return;
        }
        // Newer platforms take the one-argument makePathElements; on failure fall back to the older variant
        if (Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT != 0 || Build.VERSION.SDK_INT > 25) {
            try {
                installNativeLibDirFirst(classLoader, libDir);
            } catch (Throwable e) {
                LogUtils.log("SudLoadLibrary", LogUtils.formatThrowable(e));
                installNativeLibDirLegacy(classLoader, libDir);
            }
        } else {
            try {
                installNativeLibDirLegacy(classLoader, libDir);
            } catch (Throwable e) {
                LogUtils.log("SudLoadLibrary", LogUtils.formatThrowable(e));
                prependNativeLibDir(classLoader, libDir);
            }
        }
    }
}
