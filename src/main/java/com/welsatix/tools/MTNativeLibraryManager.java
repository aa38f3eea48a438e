/*
 * Unpacks native libraries from a raw app resource into a private folder and loads them, with
 * initialize as the entry point. When mIsUnpackedLibrary is set, initialize only loads the engine
 * library by name. Otherwise it checks free space and looks for each expected library file; if any
 * is missing, extractLibs copies the resource out, the native InitNativeLibs unpacks it, and
 * loadRawLibrarys then loads every file by full path. Both the folder path and the library file
 * names take the suffix from setLibraryExpand, so that suffix must be set before initialize.
 * Results are 0 on success, -34 on copy, unpack or load failure, -36 on low space and -19 when no
 * folder path exists.
 */
package com.welsatix.tools;

import android.content.Context;

import com.welsatix.utils.MTDiskUtils;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MTNativeLibraryManager {
	private static final String TAG = "MTNativeLibraryManager";
	/**
	 * Cleared when the load by name in initialize fails; while it is false, extractLibs returns
	 * -34 without calling native code.
	 */
	private static boolean mIsLoadingSuccessLoadLibrary = true;
	/**
	 * Chooses between loading by name and the extract-and-load path in initialize.
	 */
	private static boolean mIsUnpackedLibrary = false;

	private static final int MT_NATIVE_LIBS_NONE = 0x00;
	private static final int MT_NATIVE_LIBS_ARMV5 = 0x01;
	private static final int MT_NATIVE_LIBS_ARMV6 = 0x02;
	private static final int MT_NATIVE_LIBS_ARMV7A = 0x04;
	private static final int MT_NATIVE_LIBS_NEON = 0x08;

	/**
	 * Only this value is passed on to InitNativeLibs; the flag constants above are not otherwise
	 * read here.
	 */
	private static int mCpuType = MT_NATIVE_LIBS_NEON;

	private static MTNativeLibraryManager mInstance = null;
	private static Object mLockObj = new Object();

	private static String mRawLibrary = "libmtcore";
	/**
	 * Each entry's parts are joined with underscores to form a library file name: an entry {a, b}
	 * with no suffix gives "a_b.so".
	 */
	private static String[][] mNativeLibrarys = { { "libGameEngine", "E02D0B3E07AB501E70BF6061D565A1D4" } };
	private static String mAppExtraLibraryPath;
	/**
	 * Suffix added to the folder name and library names; empty means none.
	 */
	private static String mRawLibraryExpand = "";

	/**
	 * Unpacks inPutFile into outPutFolder; extractLibs treats a return of 0 as success.
	 */
	private static native int InitNativeLibs(String inPutFile, String outPutFolder, int cpuType);

	public native String GetNativeVersion();

	static {
		// Creates the single instance when the class loads.
		synchronized (mLockObj) {
			if (mInstance == null) {
				mInstance = new MTNativeLibraryManager();
			}
		}
	}

	/**
	 * Copies the raw resource into the library folder under libName and returns the full path, or
	 * null if any step throws.
	 */
	private static String copyCompressedLib(Context context, int rawResId, String libName) {
		InputStream is = null;
		BufferedInputStream br = null;
		FileOutputStream archiveFile = null;
		byte[] buf = new byte[1024];
		String libFullPath = null;

		try {
			String libPath = getCompressLibPath(context);
			libFullPath = libPath + libName;

			File folderFile = new File(libPath);
			// A plain file with the folder's name would block mkdirs, so it is removed first.
			if (folderFile.exists() && !folderFile.isDirectory()) {
				folderFile.delete();
			}
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}

			File libFullPathFile = new File(libFullPath);
			// A directory at the target path would block the write, so it is removed.
			if (libFullPathFile.exists() && !libFullPathFile.isFile()) {
				libFullPathFile.delete();
			}

			if (!libFullPathFile.exists()) {
				libFullPathFile.createNewFile();
			}

			is = context.getResources().openRawResource(rawResId);
			br = new BufferedInputStream(is);
			archiveFile = new FileOutputStream(libFullPath);
			int len = 0;
			// Copies in 1024-byte chunks until read returns -1.
			while ((len = br.read(buf)) != -1) {
				archiveFile.write(buf, 0, len);
			}

		} catch (Exception e) {
			// The finally block below still closes whatever streams were opened.
			return null;
		} finally {
			// Closes output, buffered input, then raw input, ignoring any close error so the
			// others still run.
			try {
				if (archiveFile != null) {
					try {
						archiveFile.close();
					} catch (Throwable ex) {
					}
				}
				if (br != null) {
					try {
						br.close();
					} catch (Throwable ex) {
					}
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Throwable ex) {
					}
				}
			}
		}
		return libFullPath;
	}

	/**
	 * Deletes each expected library file from the current folder; returns 0, or -34 on a link
	 * error.
	 */
	public static int deleteRawLibrays(Context context) {
		MTLog.i(TAG, "deleteRawLibrays entry");
		try {
			String libPath = getCompressLibPath(context);
			String sLib;
			if (MTUtils.isValidString(libPath)) {
				for (int i = 0; i < mNativeLibrarys.length; i++) {
					sLib = getRawLibraryName(mNativeLibrarys[i]);
					if (MTUtils.isValidString(sLib)) {
						String sPathLib;
						sPathLib = libPath + sLib;
						MTFileUtils.deleteFile(sPathLib);
						MTLog.i(TAG, "deleteRawLibrays, libFile:" + sPathLib);
					}
				}
			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return -34;
		}

		return 0;
	}
	
	/**
	 * Deletes every file in the library folder whose name starts with prefix.
	 */
	public static int deleteRawLibraryWithPrefix(Context context, String prefix) {
		MTLog.i(TAG, "deleteRawLibrary entry");
		try {
			String libPath = getCompressLibPath(context);
			if (MTUtils.isValidString(libPath)) {
				MTFileUtils.deletePrefixFile(libPath, prefix);
			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return -34;
		}
		return 0;
	}

	/**
	 * Copies the resource to a temporary file named mRawLibrary, has native code unpack it into
	 * the library folder, then renames files when a suffix is set. Returns 0 only when the unpack
	 * returns 0 and the folder exists.
	 */
	private static int extractLibs(Context context, int rawResID) {
		int ret = 0;
		String sGCUDefaultxPath = null;

		sGCUDefaultxPath = copyCompressedLib(context, rawResID, mRawLibrary);
		if (sGCUDefaultxPath == null) {
			return -34;
		}
		if (mIsLoadingSuccessLoadLibrary) {
			ret = InitNativeLibs(sGCUDefaultxPath, getCompressLibPath(context), mCpuType);
			if (ret == 0) {
				if (isInitialized(context)) {
					// rename the extracted libraries when an expand suffix is set
					if (!mRawLibraryExpand.isEmpty()) {
						String sLib;
						String sLibEx;
						for (int i = 0; i < mNativeLibrarys.length; i++) {
							// The two names differ only by the suffix: entry {a, b} with suffix
							// "_x" gives "a_b_x.so" and "a_b.so".
							sLib = getRawLibraryName(mNativeLibrarys[i]);
							sLibEx = getRawLibraryNameEx(mNativeLibrarys[i]);
							if (MTUtils.isValidString(sLib)) {
								MTFileUtils.renameFile(getCompressLibPath(context), sLibEx, sLib);
							} else {
								// Stops at the first entry that yields no valid name.
								break;
							}
						}
					}
					ret = 0;
				} else {
					ret = -34;
				}
			} else {
				ret = -34;
			}
		} else {
			ret = -34;
		}
		// The temporary copy is removed whether or not unpacking succeeded.
		MTFileUtils.deleteFile(sGCUDefaultxPath);
		return ret;
	}

	/**
	 * Rebuilt on every call from the package name and suffix: package com.example with suffix "2"
	 * gives "/data/data/com.example/libs2/". A null context gives null.
	 */
	public static String getCompressLibPath(Context context) {
		if (context == null) {
			return null;
		}
		mAppExtraLibraryPath = "/data/data/" + context.getPackageName() + "/libs" + mRawLibraryExpand + "/";
		return mAppExtraLibraryPath;
	}

	public static String getLibraryExpand() {
		return mRawLibraryExpand;
	}

	/**
	 * Joins the entry's parts with underscores, then appends the suffix and ".so"; a null entry
	 * gives "".
	 */
	private static String getRawLibraryName(String[] sName) {
		String sLibName = "";
		if (sName == null) {
			return "";
		}
		for (int i = 0; i < sName.length; i++) {
			if (i == 0) {
				sLibName += sName[i]; // no add underline to first
			} else {
				sLibName += "_";
				sLibName += sName[i];
			}
		}
		sLibName += mRawLibraryExpand;
		sLibName += ".so";
		return sLibName;
	}

	/**
	 * Same as getRawLibraryName but without the suffix, giving the name the files have straight
	 * after unpacking.
	 */
	private static String getRawLibraryNameEx(String[] sName) {
		String sLibName = "";
		if (sName == null) {
			return "";
		}
		for (int i = 0; i < sName.length; i++) {
			if (i == 0) {
				sLibName += sName[i]; // no add underline to first
			} else {
				sLibName += "_";
				sLibName += sName[i];
			}
		}
		sLibName += ".so";
		return sLibName;
	}

	public static int initialize(Context context, int rawResId) {
		int ret = 0;
		if (mIsUnpackedLibrary) {
			try {
				System.loadLibrary("GameEngine");
			} catch (UnsatisfiedLinkError e) {
				mIsLoadingSuccessLoadLibrary = false;
				e.printStackTrace();
				MTLog.e(TAG, "load GameEngine failed", e);
				return -34;
			}
		} else {
			// Returns -36 when the reported free size is under 24.
			long sdFreeSize = MTDiskUtils.getSDFreeSize();
			MTLog.i(TAG, "initialize entry, free sd:" + sdFreeSize + "version:1.0.5.015");
			if (sdFreeSize < 24) {
				// sd card not enough
				return -36;
			}

			boolean bExist = true;
			String sLib;
			String sPathLib;
			String libPath = getCompressLibPath(context);
			for (int i = 0; i < mNativeLibrarys.length; i++) {
				sLib = getRawLibraryName(mNativeLibrarys[i]);
				if (MTUtils.isValidString(sLib)) {
					sPathLib = libPath + sLib;
					MTLog.d(TAG, "initialize: libFile:" + sPathLib);
					// A missing file forces extraction, and any files starting with the entry's
					// first part are deleted before that.
					if (!MTFileUtils.isFileExists(sPathLib)) {
						bExist = false;
						deleteRawLibraryWithPrefix(context, mNativeLibrarys[i][0]);
					}
				} else {
					// Stops at the first entry that yields no valid name.
					break;
				}
			}

			if (!bExist) {
				// Extraction runs only when at least one file is missing; files that already exist
				// are loaded as they are.
				ret = extractLibs(context, rawResId);
				MTLog.d(TAG, "initialize: extractLibs result:" + ret + ", rawID:" + rawResId);
				if (ret != 0) {
					return ret;
				}
			}
			ret = loadRawLibrarys(context);
		}
		return ret;
	}

	/**
	 * True when the library folder exists as a directory; the files inside are not checked.
	 */
	public static boolean isInitialized(Context context) {
		boolean bInitialized = false;

		File f = new File(getCompressLibPath(context));
		if (f.exists() && f.isDirectory()) {
			bInitialized = true;
		}

		return bInitialized;
	}

	/**
	 * Loads each library by full path in list order. Returns -19 when no folder path exists, and
	 * -34 on the first load failure; libraries loaded before that stay loaded.
	 */
	public static int loadRawLibrarys(Context context) {
		MTLog.i(TAG, "loadRawLibrarys entry");
		try {
			String libPath = getCompressLibPath(context);
			String sLib;
			String sPathLib;
			if (MTUtils.isValidString(libPath)) {
				for (int i = 0; i < mNativeLibrarys.length; i++) {
					sLib = getRawLibraryName(mNativeLibrarys[i]);
					if (MTUtils.isValidString(sLib)) {
						sPathLib = libPath + sLib;
						System.load(sPathLib);
						MTLog.i(TAG, "loadRawLibrarys, libFile:" + sPathLib);
					}
				}
			} else {
				return -19;
			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return -34;
		}
		return 0;
	}

	public static void setLibraryExpand(String sExpand) {
		mRawLibraryExpand = sExpand;
	}
}
