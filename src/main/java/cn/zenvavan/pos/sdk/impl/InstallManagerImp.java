/*
 * Installs, uninstalls and downloads software packages through a remote install service that is
 * looked up by name from the parent WeiposImpl's service. The constructor binds the service once,
 * and every public operation first calls checkSelf, which reuses a live binder or binds again. A
 * single IInstallCallbackImp is registered with the service on each bind. Results arrive on a
 * binder thread, are posted to a Handler on the main looper, and handleMessage passes them to
 * whatever InstallCallback setInstallCallback last stored.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.installer.IInstallCallback;
import cn.zenvavan.service.installer.IInstallService;

import java.util.List;

/**
 * 软件安装管理实现类
 * 
 */
final class InstallManagerImp implements
		cn.zenvavan.pos.sdk.InstallManager, Handler.Callback {
	public static final String TAG = "InstallManagerImpl";
	static final String SERVICE_NAME = "service_install";

	private IInstallService mInstallService;
	private WeiposImpl parent;

	/**
	 * 安装回调对象
	 */
	private cn.zenvavan.pos.sdk.InstallManager.InstallCallback mInstallCallback;
	/**
	 * Created only in init once the service binder is found; while it is null, install results
	 * from the service are dropped.
	 */
	private Handler mHandler = null;
	/**
	 * One stub serves the object's whole lifetime, so every re-bind in init registers the same
	 * callback with the new service.
	 */
	private IInstallCallbackImp mInstallCallbackImp = new IInstallCallbackImp();

	/**
	 * If the parent's service check fails, nothing is bound here and the fields stay null until a
	 * later checkSelf succeeds.
	 */
	protected InstallManagerImp() throws DeviceStatusException {

		parent = WeiposImpl.as();

		Log.i(TAG, "create InstallManagerImpl");
		if (parent.checkWeiposService()) {
			init();
		}
	}

	private void init() {
		Log.i(TAG, "init InstallManagerImp");

		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			Log.i(TAG, "binder:" + binder);
			if (binder != null) {
				mHandler = null;
				// Binding the handler to the main looper makes handleMessage, and so the user's
				// InstallCallback, run on the main thread rather than the binder thread.
				mHandler = new Handler(Looper.getMainLooper(), this);
				mInstallService = IInstallService.Stub.asInterface(binder);
				// The callback is registered again on every successful init, so a re-bound service
				// also reports results.
				mInstallService.setInstallCallback(mInstallCallbackImp);
			} else
			{
				// 不支持此服务
				if (WeiposImpl.isZh(parent.getContext())) {
					parent.sendInitErr(String.format("不支持 %s能力！", "InstallManager"));
				} else {
					parent.sendInitErr(String.format(
							"Does not support the ability to %1$s !",
							"InstallManager"));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failed lookup is reported through the parent's init-error channel; mInstallService
			// stays as it was, which is null when called from checkSelf.
			parent.sendInitErr(e.getMessage());
		}
	}

	/**
	 * Keeps the current proxy only if its binder is alive and answers a ping; otherwise it clears
	 * it, binds again and logs if that fails. If the parent check fails, the existing reference is
	 * left untouched.
	 */
	private void checkSelf() {
		if (parent.checkWeiposService()) {
			if (mInstallService != null) {
				IBinder binder = mInstallService.asBinder();
				if (binder.isBinderAlive() && binder.pingBinder()) {
					return;
				}
			}
			mInstallService = null;
			init();
			if (mInstallService == null)
				parent.logCanNotFoundSubService(getClass().getName());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (mInstallCallback != null) {
			// msg.obj carries the bizCode and arg1 the result code, as packed by
			// IInstallCallbackImp; with no callback set the result is discarded.
			mInstallCallback.getInstallResult((String) msg.obj, msg.arg1);
		}
		return false;
	}

	@Override
	public boolean downloadPackage(List<String> bizCode) {

		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.downloadPackage(bizCode);
				// True only means the request reached the service; the outcome comes later through
				// the install callback.
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean installPackage(String pkgName) {
		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.installPackage(pkgName);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	class IInstallCallbackImp extends IInstallCallback.Stub {

		@Override
		public void getInstallResult(String bizCode, int result)
				throws RemoteException {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(0);
				msg.arg1 = result;
				msg.obj = bizCode;
				mHandler.sendMessage(msg);
			}

		}
	}

	@Override
	public void setInstallCallback(InstallCallback mInstallCallback) {

		// Results that arrive before a callback is set are dropped in handleMessage, so set it
		// before starting a download or install.
		this.mInstallCallback = mInstallCallback;
	}

	@Override
	public void destory() {

	}

	/**
	 * 功能：卸载APK 参数：pkgName-APK包名
	 */
	@Override
	public boolean unInstallPackage(String pkgName) {
		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.uninstallPackage(pkgName);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * 功能：仅下载安装包 参数：bizCode-List<String>:一个或多个业务标识
	 */
	@Override
	public boolean onlydownloadPackage(List<String> bizCode) {
		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.onlydownloadPackage(bizCode);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean installPackageForPath(String path) {
		checkSelf();
		if (mInstallService != null) {
			try {
				// Unlike the other operations, this returns the service's own answer instead of
				// true on any successful call.
				return mInstallService.installPackageForPath(path);
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

}
