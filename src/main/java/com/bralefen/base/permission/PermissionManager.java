package com.bralefen.base.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selnetor.com.permission.PermissionCallBack;

/**
 * Runtime permissions: checks what is granted and asks the user for the rest through a headless
 * fragment of the calling activity; the callback hears the outcome. Without an activity to ask
 * from, missing permissions count as denied.
 */
public class PermissionManager {

	private static final String FRAGMENT_TAG = "bralefen_permission_request";

	/**
	 * Outcome of a request. Grant calls onGranted, whose default passes on to onSuccess and then
	 * onPermissionGranted; denial calls onDenied, whose default passes on to onFail.
	 */
	public static abstract class PermissionRequstCallBack {
		public void onGranted() {
			onSuccess();
		}

		public void onSuccess() {
			onPermissionGranted();
		}

		public void onPermissionGranted() {
		}

		public void onDenied() {
			onFail();
		}

		public void onFail() {
		}
	}

	public boolean hasPermission(Context context, String permission) {
		return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean hasLocationPermission(Context context) {
		return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				|| hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public boolean canReadDeviceId(Context context) {
		return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
	}

	/** The dangerous permissions the manifest asks for that are not granted. */
	public List<String> getDeniedPermissions(Context context) {
		List<String> denied = new ArrayList<>();
		if (context == null) {
			return denied;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions == null) {
				return denied;
			}
			for (String permission : info.requestedPermissions) {
				try {
					int level = pm.getPermissionInfo(permission, 0).getProtection();
					if (level == android.content.pm.PermissionInfo.PROTECTION_DANGEROUS && !hasPermission(context, permission)) {
						denied.add(permission);
					}
				} catch (PackageManager.NameNotFoundException ignored) {
					// a permission this system does not know
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return denied;
	}

	/** Asks for the dangerous permissions of the manifest that are not granted yet. */
	public void requestPermission(Context context, PermissionRequstCallBack callBack) {
		request(context, callBack, getDeniedPermissions(context).toArray(new String[0]));
	}

	public void requestPermission(Context context, String permission, PermissionRequstCallBack callBack) {
		request(context, callBack, permission);
	}

	/**
	 * Asks for the given permissions. Those the user refused before go to onShowRationale first;
	 * if it answers true the request stops there. Grant reports all the given permissions, denial
	 * the ones still missing.
	 */
	public void requestPermissions(Context context, final PermissionCallBack callBack, final String... permissions) {
		List<String> rationale = new ArrayList<>();
		if (context instanceof Activity) {
			for (String permission : permissions) {
				if (!hasPermission(context, permission) && ((Activity) context).shouldShowRequestPermissionRationale(permission)) {
					rationale.add(permission);
				}
			}
		}
		if (!rationale.isEmpty() && callBack.onShowRationale(rationale)) {
			return;
		}
		final Context asker = context;
		request(context, new PermissionRequstCallBack() {
			@Override
			public void onGranted() {
				callBack.onGranted(Arrays.asList(permissions));
			}

			@Override
			public void onDenied() {
				callBack.onDenied(missingPermissions(asker, permissions));
			}
		}, permissions);
	}

	public void requestCameraPermission(Context context, PermissionRequstCallBack callBack) {
		request(context, callBack, Manifest.permission.CAMERA);
	}

	/** Camera and microphone, for linking up with a room. */
	public void requestLinkPermission(Context context, PermissionRequstCallBack callBack) {
		request(context, callBack, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	public void requestPhotoPermission(Context context, PermissionRequstCallBack callBack) {
		request(context, callBack, readMediaPermissions());
	}

	public void requestAlbumPermission(Context context, PermissionRequstCallBack callBack) {
		request(context, callBack, readMediaPermissions());
	}

	public void requestReadPermission(Context context, PermissionRequstCallBack callBack) {
		request(context, callBack, readMediaPermissions());
	}

	public void requestStoragePermission(Context context, PermissionRequstCallBack callBack) {
		if (Build.VERSION.SDK_INT >= 33) {
			request(context, callBack, readMediaPermissions());
		} else {
			request(context, callBack, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/** Opens this app's page of the system settings, where the user can grant what was refused. */
	public static void openPermissionSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String[] readMediaPermissions() {
		if (Build.VERSION.SDK_INT >= 33) {
			return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
		}
		return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
	}

	/** The given permissions that are not granted, in their order. */
	private List<String> missingPermissions(Context context, String... permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (!hasPermission(context, permission)) {
				missing.add(permission);
			}
		}
		return missing;
	}

	private void request(Context context, PermissionRequstCallBack callBack, String... permissions) {
		List<String> missing = missingPermissions(context, permissions);
		if (missing.isEmpty()) {
			if (callBack != null) callBack.onGranted();
			return;
		}
		if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
			if (callBack != null) callBack.onDenied();
			return;
		}
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new RequestFragment();
			fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
		}
		fragment.ask(missing.toArray(new String[0]), callBack);
	}

	/** Asks for permissions on behalf of its activity and reports each answer to its callback. */
	public static class RequestFragment extends Fragment {
		private final android.util.SparseArray<PermissionRequstCallBack> pending = new android.util.SparseArray<>();
		private int nextCode = 1;

		void ask(String[] permissions, PermissionRequstCallBack callBack) {
			int code = nextCode++ & 0xff;
			pending.put(code, callBack);
			requestPermissions(permissions, code);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			PermissionRequstCallBack callBack = pending.get(requestCode);
			pending.remove(requestCode);
			if (callBack == null) {
				return;
			}
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				callBack.onGranted();
			} else {
				callBack.onDenied();
			}
		}
	}
}
