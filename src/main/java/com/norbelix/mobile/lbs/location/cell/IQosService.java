package com.norbelix.mobile.lbs.location.cell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with a support check, a readiness check and an identifier fetch, used by
 * DeviceIds.getOaid. asInterface returns the local object when the binder lives in this process;
 * otherwise it wraps the binder in Proxy2. Each proxy call writes the interface token, sends a
 * blocking transaction and rethrows remote errors through readException. It then reads an int,
 * where nonzero means true, or a string.
 */
public interface IQosService extends IInterface {

	String getOaid() throws RemoteException;

	boolean isReady() throws RemoteException;

	boolean isSupported() throws RemoteException;

	public static abstract class Stub extends Binder implements IQosService {

		public static IQosService asInterface(IBinder obj) {
			// A null binder yields null, which getOaid checks before calling.
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface("com.qihoo360.qos.aidl.IQOSService");
			// The descriptor must match the token that each proxy call writes, or the remote side
			// rejects the call.
			if (((iin != null) && (iin instanceof IQosService))) {
				return ((IQosService) iin);
			}
			return new Proxy2(obj);
		}

		private static class Proxy2 implements IQosService {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public boolean isSupported() throws RemoteException {
				// Both parcels are recycled in finally, even when transact or readException
				// throws.
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				boolean result;

				try {
					localParcel1
							.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					// Flag 0 makes the call synchronous, so the reply parcel is filled when
					// transact returns.
					this.remote.transact(2, localParcel1, localParcel2, 0);
					localParcel2.readException();
					// The reply carries the boolean as an int, where nonzero means true.
					result = (localParcel2.readInt() != 0) ? true : false;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}

				return result;
			}

			public boolean isReady() throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				boolean result;

				try {
					localParcel1
							.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					this.remote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
					result = (localParcel2.readInt() != 0) ? true : false;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}

				return result;
			}

			public String getOaid() throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				String oaid;

				try {
					localParcel1
							.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					this.remote.transact(4, localParcel1, localParcel2, 0);
					localParcel2.readException();
					// readString can return null. That null reaches DeviceIds, whose cache check
					// treats it like an empty value.
					oaid = localParcel2.readString();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}

				return oaid;
			}
		}
	}
}
