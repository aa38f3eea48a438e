package com.bralefen.bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralefen.MyApplication;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;

/**
 * Makes sure the app's service and data managers are bound (MyApplication sets them up at start
 * and after reinitManagers) before a piece of work uses them, then hands them to that work on the
 * main thread.
 */
public class BindChecker {

	/** The work that runs once the managers are bound. */
	public interface Callback {
		void onBound(ServiceManager serviceManager, DataManager dataManager);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context context;

	public BindChecker(Context context) {
		this.context = context;
	}

	public void check(final Callback callback) {
		if (MyApplication.getServiceManager() == null || MyApplication.getDataManager() == null) {
			MyApplication.getInstance().reinitManagers();
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.onBound(MyApplication.getServiceManager(), MyApplication.getDataManager());
			}
		});
	}
}
