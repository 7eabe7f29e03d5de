/*
 * Defines a one-way binder callback with two argument-less signals, success and failure. Stub is
 * the receiving side: it registers its descriptor, checks the interface token on each incoming
 * parcel and dispatches codes 1 and 2 to the abstract methods. asInterface returns the local Stub
 * when the binder is in the same process and otherwise wraps it in Proxy, which writes the token
 * and sends each call without waiting. Proxy and Stub must agree on DESCRIPTOR and the transaction
 * codes.
 */
package cn.zenvavan.service.networkAddress;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetworkCallback extends IInterface{
	public void onSuccess() throws RemoteException;
	public void onFailed() throws RemoteException;
	
	public static abstract class Stub extends Binder implements INetworkCallback {
		private static final String DESCRIPTOR = "cn.zenvavan.service.networkAddress.INetworkCallback";

		/**
		 * These codes form the wire protocol; changing them breaks calls between processes that
		 * use different values.
		 */
		static final int TRANSACTION_onSuccess = 1;
		static final int TRANSACTION_onFailed = 2;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so asInterface
			// can skip Proxy within one process.
			attachInterface(this, DESCRIPTOR);
		}
		
		public static INetworkCallback asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if ((iin != null)
					&& (iin instanceof INetworkCallback))
				return (INetworkCallback) iin;
			return new Proxy(obj);
		}
		
		public IBinder asBinder() {
			return this;
		}
		
		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with DESCRIPTOR.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onSuccess:
				// Throws SecurityException if the parcel's token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				this.onSuccess();
				return true;
			case TRANSACTION_onFailed:
				data.enforceInterface(DESCRIPTOR);
				this.onFailed();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		  private static class Proxy
			    implements INetworkCallback
			  {
			    private IBinder mRemote;
			    
			    Proxy(IBinder remote)
			    {
			      mRemote = remote;
			    }
			    
			    public IBinder asBinder()
			    {
			      return mRemote;
			    }
			    
			    public String getInterfaceDescriptor()
			    {
			      return DESCRIPTOR;
			    }

			    public void onSuccess()
			            throws RemoteException
			    {
			      Parcel data = Parcel.obtain();
			      try
			      {
			        data.writeInterfaceToken(DESCRIPTOR);
			        // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
			        // needed and errors in the remote onSuccess are not reported back.
			        mRemote.transact(TRANSACTION_onSuccess, data, null,
			                IBinder.FLAG_ONEWAY);
			      }
			      finally
			      {
			        // Recycled in finally so the pooled parcel is returned even when transact
			        // throws.
			        data.recycle();
			      }
			    }

			    public void onFailed()
			            throws RemoteException
			    {
			      Parcel data = Parcel.obtain();
			      try
			      {
			        data.writeInterfaceToken(DESCRIPTOR);
			        // Same one-way send as onSuccess, with code 2.
			        mRemote.transact(TRANSACTION_onFailed, data, null,
			                IBinder.FLAG_ONEWAY);
			      }
			      finally
			      {
			        data.recycle();
			      }
			    }
			  }
	}

}
