package sud.mgp.engine.hub.real.unity.mp.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the game SDK's binder interface through which the Unity game service calls the app
 * back: the player was created, an app command was answered, the game sent a command.
 * UnityEventAdapter is the app's side (a Binder); asInterface gives a proxy for a binder of
 * another process.
 */
public interface UnityEventListener extends IInterface {
    String DESCRIPTOR = "tech.renlefen.mgp.engine.hub.real.unitymp.service.IUnityEventListener";
    int TRANSACTION_onUnityCreated = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_onAppCustomCommandEventCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_onGameCustomCommand = IBinder.FIRST_CALL_TRANSACTION + 2;

    void onUnityCreated() throws RemoteException;

    void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) throws RemoteException;

    void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) throws RemoteException;

    static UnityEventListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof UnityEventListener) {
            return (UnityEventListener) local;
        }
        return new Proxy(binder);
    }

    /** The receiving side; subclasses override the events they handle. */
    abstract class UnityEventAdapter extends Binder implements UnityEventListener {
        public UnityEventAdapter() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onUnityCreated() throws RemoteException {
        }

        @Override
        public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) throws RemoteException {
        }

        @Override
        public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) throws RemoteException {
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onUnityCreated:
                    data.enforceInterface(DESCRIPTOR);
                    onUnityCreated();
                    return true;
                case TRANSACTION_onAppCustomCommandEventCallback:
                    data.enforceInterface(DESCRIPTOR);
                    onAppCustomCommandEventCallback(data.readLong(), data.readString(), data.readString());
                    return true;
                case TRANSACTION_onGameCustomCommand:
                    data.enforceInterface(DESCRIPTOR);
                    onGameCustomCommand(data.readLong(), data.readString(), data.readString(), data.readString(), data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** One-way calls to a listener of another process. */
    class Proxy implements UnityEventListener {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private void call(int code, Parcel data) throws RemoteException {
            try {
                remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }

        private Parcel start() {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        @Override
        public void onUnityCreated() throws RemoteException {
            call(TRANSACTION_onUnityCreated, start());
        }

        @Override
        public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) throws RemoteException {
            Parcel data = start();
            data.writeLong(ctxId);
            data.writeString(state);
            data.writeString(dataJson);
            call(TRANSACTION_onAppCustomCommandEventCallback, data);
        }

        @Override
        public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) throws RemoteException {
            Parcel data = start();
            data.writeLong(ctxId);
            data.writeString(cmd);
            data.writeString(param);
            data.writeString(state);
            data.writeString(dataJson);
            call(TRANSACTION_onGameCustomCommand, data);
        }
    }
}
