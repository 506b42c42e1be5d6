/*
 * Defines a one-method Binder interface that hands a package name, a list of Info records and a
 * parallel list of Intents to another component. Stub is the receiving side: onTransact unpacks a
 * setData call and runs the local implementation. Proxy is the sending side: it packs the same
 * three arguments in the same order and makes a blocking transact. asInterface chooses between the
 * two, so a caller in the same process calls the implementation directly.
 */
package com.syvovio.data.service.aidl;

public interface DataService extends android.os.IInterface {
	public abstract static class Stub extends android.os.Binder implements com.syvovio.data.service.aidl.DataService {
		private static final java.lang.String DESCRIPTOR = "com.syvovio.data.service.aidl.DataService";
		
		/**
		 * Both sides must use the same code; setData is the first user code,
		 * FIRST_CALL_TRANSACTION plus 0.
		 */
		static final int TRANSACTION_setData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an DataService interface, generating a proxy if needed.
		 */
		public static com.syvovio.data.service.aidl.DataService asInterface(android.os.IBinder obj) {
			if((obj == null)) {
				return null;
			}
			// This yields an object only when the binder lives in this process and registered this
			// descriptor in the Stub constructor; otherwise calls go through a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(((iin != null) && (iin instanceof com.syvovio.data.service.aidl.DataService))) {
				return ((com.syvovio.data.service.aidl.DataService) iin);
			}
			return new Proxy(obj);
		}
		
		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch(code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_setData: {
					// Rejects the call unless the parcel starts with the token that Proxy.setData
					// writes with writeInterfaceToken.
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					// The reads must mirror the Proxy's writes exactly: the string, then the Info
					// list, then the Intent list.
					_arg0 = data.readString();
					java.util.List<com.syvovio.data.service.aidl.Info> _arg1;
					_arg1 = data.createTypedArrayList(com.syvovio.data.service.aidl.Info.CREATOR);
					java.util.List<android.content.Intent> _arg2;
					_arg2 = data.createTypedArrayList(android.content.Intent.CREATOR);
					this.setData(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}
		
		private static class Proxy implements com.syvovio.data.service.aidl.DataService {
			private android.os.IBinder mRemote;
			
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}
			
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void setData(java.lang.String pkgName, java.util.List<com.syvovio.data.service.aidl.Info> list,
					java.util.List<android.content.Intent> intents) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pkgName);
					_data.writeTypedList(list);
					_data.writeTypedList(intents);
					// Flag 0 makes the call synchronous, so this waits for the reply;
					// readException then rethrows any exception reported by the remote side.
					mRemote.transact(Stub.TRANSACTION_setData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	
	public void setData(java.lang.String pkgName, java.util.List<com.syvovio.data.service.aidl.Info> list,
			java.util.List<android.content.Intent> intents) throws android.os.RemoteException;
}
