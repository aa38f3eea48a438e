package com.dalvalor.asyctask;

import android.os.AsyncTask;

/**
 * A background task of the editor that takes no parameters and gives no result: its
 * doInBackground runs on the shared thread pool, so several tasks run side by side.
 */
public abstract class ToffeeNoParamAsyncTask extends AsyncTask<Void, Void, Void> {

    public void executeTask(Void... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
