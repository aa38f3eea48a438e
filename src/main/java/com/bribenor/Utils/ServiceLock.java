/*
 * Lets one owner thread open a service, lets other threads run requests only while it is open, and
 * makes closing or updating wait until running requests finish. mServer and mUsersCount are
 * guarded by mLock; userEnter and userLeave bracket each request, and userLeave's notifyAll wakes
 * a waiting close or serverUpdate. open must come first, since requests are refused while mServer
 * is null.
 */
package com.bribenor.Utils;

import com.ralrito.utils.LogDebug;

public class ServiceLock {
    private static final String TAG = "bribenor.Utils.ServiceLock";
    private final Object mLock = new Object();
    /**
     * Thread that called open, or null while closed; only a non-null value admits new requests.
     */
    private Thread mServer;
    private int mUsersCount;

    private boolean userEnter() {
        synchronized (mLock) {
            if (mServer != null) {
                mUsersCount++;
                return true;
            }
        }
        LogDebug.e(TAG, "userEnter() error! (mServer == null)");
        return false;
    }

    private void userLeave() {
        synchronized (mLock) {
            mUsersCount--;
            mLock.notifyAll();
        }
    }

    public void close() {
        close(true, (Runnable) null);
    }

    public void close(Runnable stop) {
        close(true, stop);
    }

    public void close(boolean serverLock) {
        close(serverLock, (Runnable) null);
    }

    /**
     * serverLock true lets only the opening thread close; false lets any thread close an open
     * service. mServer is cleared before waiting so no new request can enter, then the loop waits
     * until running ones leave. stop runs while mLock is still held.
     */
    public void close(boolean serverLock, Runnable stop) {
        synchronized (mLock) {
            if (serverLock) {
                if (mServer != Thread.currentThread()) {
                    LogDebug.e(TAG, "close() error! (mServer != Thread.currentThread())");
                    return;
                }
            } else if (mServer == null) {
                LogDebug.e(TAG, "close() error! (mServer == null)");
                return;
            }

            mServer = null;
            while (mUsersCount > 0) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mUsersCount = 0;
            if (stop != null) {
                stop.run();
            }
        }
    }

    /**
     * Returns 0 and records the caller as owner, or -1 if any thread, the caller included, already
     * holds it open.
     */
    public int open() {
        synchronized (mLock) {
            if (mServer == null) {
                mServer = Thread.currentThread();
                return 0;
            }
        }

        LogDebug.e(TAG, "open() error! (mServer != null)");
        return -1;
    }

    /**
     * Only the owner may update: it waits, releasing mLock, until no request runs, then runs
     * update holding mLock, so new requests block in userEnter until it returns.
     */
    public void serverUpdate(Runnable update) {
        if (update == null) {
            LogDebug.e(TAG, "serverUpdate() error! (update == null)");
            return;
        }

        synchronized (mLock) {
            while (mUsersCount > 0) {
                if (mServer != Thread.currentThread()) {
                    LogDebug.e(TAG, "serverUpdate() error! (mServer != Thread.currentThread())");
                    return;
                }
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            if (mServer != Thread.currentThread()) {
                LogDebug.e(TAG, "serverUpdate() error! (mServer != Thread.currentThread())");
                return;
            }
            update.run();
        }
    }

    public void userRequest(Runnable request) {
        if (request == null) {
            LogDebug.e(TAG, "userRequest() error! (request == null)");
            return;
        }

        if (userEnter()) {
            try {
                request.run();
            } finally {
                userLeave();
            }
        }
    }

    /**
     * Passes back the request's int result; a null request or closed service also gives -1.
     */
    public int userRequest(BaseUtils.Run request) {
        if (request == null) {
            LogDebug.e(TAG, "userRequest() error! (request == null)");
            return -1;
        }

        if (userEnter()) {
            try {
                return request.run();
            } finally {
                userLeave();
            }
        }

        return -1;
    }
}
