package com.dalvalor.asyctask;

import android.os.AsyncTask;

/** A background task of the editor that runs on the shared thread pool, beside the others. */
public abstract class ToffeeParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void start(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
