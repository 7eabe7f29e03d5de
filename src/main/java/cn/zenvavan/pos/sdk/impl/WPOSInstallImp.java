/*
 * Silently installs a package file through a remote install service and reads or writes a feature
 * string on it. getServiceName, setService, getService and initExt are overrides of
 * AbstractBaseImp hooks, and canInvoke from that class gates each call. installSilentAsync passes
 * the service a fresh listener binder, then blocks the caller on that listener until the result
 * callback arrives or the wait times out. The asynchronous remote install thus turns into a
 * synchronous return code.
 */
package cn.zenvavan.pos.sdk.impl;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.WPOSInstall;
import cn.zenvavan.service.WPOSInstall.IWPOSInstall;
import cn.zenvavan.service.WPOSInstall.IWPOSInstallListen;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class WPOSInstallImp extends AbstractBaseImp implements WPOSInstall {
	private IWPOSInstall service;
    /*package*/static final String SERVICE_NAME = "service_wposinstall";
    
	@Override
	public void destory() {
		// do nothing
	}

	@Override
	public int installSilentAsync(Context context, String filePath, String pmParams) {
		if(canInvoke()){
			if (service == null) {
				// service not initialized
				return -1000002;
			}
			// A new listener per call keeps a result or done flag from an earlier install from
			// ending this wait.
			WPOSInstallListen in = new WPOSInstallListen();
			try {
				service.toAsyncInstall(filePath, pmParams, "", in);
				// If the wait times out or is interrupted before result arrives, this is 0, the
				// AtomicInteger default.
				int ret = in.getRetCode();
				// Only a nonzero code is returned as is; zero, a RemoteException or a false
				// canInvoke all fall through to -1000000.
				if(ret != 0) return ret;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1000000;
	}

	@Override
	String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	void setService(IBinder obj) {
		// Reset first so a null binder clears any earlier proxy instead of keeping it.
		service = null;
		if(obj != null)
			service = IWPOSInstall.Stub.asInterface(obj);
	}

	@Override
	IInterface getService() {
		return service;
	}

	@Override
	void initExt() {

	}

	@Override
	public void setFeature(String version) {
		if(canInvoke()){
			try {
				service.setFeature(version);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getFeature() {
		if(canInvoke()){
			try {
				return service.getFeature();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Null when canInvoke is false or the remote call throws.
		return null;
	}
	
	class WPOSInstallListen extends IWPOSInstallListen.Stub{
		private static final String TAG = "WPOSInstall";
		
		/**
		 * Written on the binder thread that delivers result and read by the thread blocked in
		 * getRetCode.
		 */
		AtomicInteger retCodeAtomic = new AtomicInteger();
		/**
		 * Holds the wall-clock milliseconds at which pre was called.
		 */
		AtomicLong use = new AtomicLong();
		/**
		 * Guarded by this object's monitor, so a result that arrives before getRetCode starts
		 * waiting is not lost.
		 */
		private boolean done;
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public void pre(String pkg, String ext, String from) throws RemoteException {
			use.set(System.currentTimeMillis());
			Log.i(TAG, String.format("%s installing", pkg));
		}

		@Override
		public void result(String pkg, int retCode, String ext, String from) throws RemoteException {
			Log.i(TAG, String.format("%s ret(%d)", pkg, retCode));
			synchronized (this) {
				retCodeAtomic.set(retCode);
				// done and notify are set under the same lock that getRetCode waits on.
				done = true;
				this.notify();
			}
		}

		/** Blocks for up to 20 minutes waiting for the install result. */
		@Override
		public int getRetCode() throws RemoteException {
			synchronized (this) {
				try {
					// The wait is skipped if result has already come; otherwise it ends on notify,
					// interrupt or 1,200,000 ms.
					if (!done) this.wait(1000 * 60 * 20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return retCodeAtomic.get();
			}
		}
	}
}
