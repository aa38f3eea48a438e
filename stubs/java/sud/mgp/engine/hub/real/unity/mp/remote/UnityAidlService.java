package sud.mgp.engine.hub.real.unity.mp.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

/**
 * Stand-in for the game SDK's binder interface of the Unity game service: the app drives the
 * player (create, pause, resume, surface, focus, input, messages to game objects) and registers
 * the listener that the service calls back. UnityAidlStub is the service's side (a Binder that
 * answers transactions); UnityAidlStub.Proxy calls a service of another process.
 */
public interface UnityAidlService extends IInterface {
    String DESCRIPTOR = "tech.renlefen.mgp.engine.hub.real.unitymp.service.IUnityAidlInterface";
    int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_setSurface = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_injectMotionEvent = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_setWindowFocus = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_injectKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_createUnityPlayer = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_destroyMG = IBinder.FIRST_CALL_TRANSACTION + 8;
    int TRANSACTION_notifySurfaceChanged = IBinder.FIRST_CALL_TRANSACTION + 9;
    int TRANSACTION_unitySendMessage = IBinder.FIRST_CALL_TRANSACTION + 10;
    int TRANSACTION_isUnityPlayerCreated = IBinder.FIRST_CALL_TRANSACTION + 11;
    int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 12;
    int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 13;
    int TRANSACTION_setInputEnabled = IBinder.FIRST_CALL_TRANSACTION + 14;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void setForeground(boolean value) throws RemoteException;

    void setSurface(Surface value) throws RemoteException;

    boolean injectMotionEvent(MotionEvent event) throws RemoteException;

    void setWindowFocus(boolean isFocus) throws RemoteException;

    boolean injectKeyEvent(KeyEvent event) throws RemoteException;

    void createUnityPlayer(String value) throws RemoteException;

    void destroyMG() throws RemoteException;

    void notifySurfaceChanged() throws RemoteException;

    void unitySendMessage(String gameObjectName, String functionName, String message) throws RemoteException;

    boolean isUnityPlayerCreated() throws RemoteException;

    void registerListener(UnityEventListener listener) throws RemoteException;

    void unregisterListener(UnityEventListener listener) throws RemoteException;

    /** Whether injected key and touch events reach the player. */
    void setInputEnabled(boolean enabled) throws RemoteException;

    /**
     * The service's side. Input switched off with setInputEnabled makes the inject transactions
     * answer false without reaching the service.
     */
    abstract class UnityAidlStub extends Binder implements UnityAidlService {
        private volatile boolean inputEnabled = true;

        public UnityAidlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void setInputEnabled(boolean enabled) {
            inputEnabled = enabled;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(DESCRIPTOR);
                    resume();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_setForeground: {
                    data.enforceInterface(DESCRIPTOR);
                    setForeground(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_setSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    setSurface(data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_injectMotionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = inputEnabled && injectMotionEvent(data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                    }
                    return true;
                }
                case TRANSACTION_setWindowFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    setWindowFocus(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_injectKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = inputEnabled && injectKeyEvent(data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                    }
                    return true;
                }
                case TRANSACTION_createUnityPlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    createUnityPlayer(data.readString());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_destroyMG: {
                    data.enforceInterface(DESCRIPTOR);
                    destroyMG();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_notifySurfaceChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    notifySurfaceChanged();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_unitySendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    unitySendMessage(data.readString(), data.readString(), data.readString());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_isUnityPlayerCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isUnityPlayerCreated();
                    if (reply != null) {
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                    }
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    registerListener(UnityEventListener.asInterface(data.readStrongBinder()));
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterListener(UnityEventListener.asInterface(data.readStrongBinder()));
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_setInputEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    setInputEnabled(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a service of another process through its binder. */
        public static class Proxy implements UnityAidlService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_resume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setForeground(boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value ? 1 : 0);
                    remote.transact(TRANSACTION_setForeground, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSurface(Surface value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (value != null) { data.writeInt(1); value.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(TRANSACTION_setSurface, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean injectMotionEvent(MotionEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) { data.writeInt(1); event.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(TRANSACTION_injectMotionEvent, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setWindowFocus(boolean isFocus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isFocus ? 1 : 0);
                    remote.transact(TRANSACTION_setWindowFocus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean injectKeyEvent(KeyEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) { data.writeInt(1); event.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(TRANSACTION_injectKeyEvent, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void createUnityPlayer(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    remote.transact(TRANSACTION_createUnityPlayer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroyMG() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_destroyMG, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifySurfaceChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_notifySurfaceChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unitySendMessage(String gameObjectName, String functionName, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(gameObjectName);
                    data.writeString(functionName);
                    data.writeString(message);
                    remote.transact(TRANSACTION_unitySendMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isUnityPlayerCreated() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isUnityPlayerCreated, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(UnityEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(UnityEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setInputEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setInputEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
