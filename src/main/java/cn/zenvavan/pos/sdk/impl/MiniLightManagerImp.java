/*
 * Switches the red and white camera lights through a remote light service that is looked up by
 * name from the parent WeiposImpl's service. The constructor binds it once. Each operation calls
 * checkSelf, which keeps a live binder or binds again, then calls the service if it has a proxy
 * and otherwise logs that the light service is not ready. Status getters return -1 whenever no
 * value could be read.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.MiniLightManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.light.IMiniLightService;

/**
 * 摄像头灯光管理类
 * 
 */
final class MiniLightManagerImp implements MiniLightManager {

	static final String SERVICE_NAME = "service_mini_camera_light";

	private IMiniLightService mIMinilightService;
	private WeiposImpl parent;

	/**
	 * Binds only when the parent's service check passes; otherwise the first operation's checkSelf
	 * tries again.
	 */
	MiniLightManagerImp() {
		parent = WeiposImpl.as();
		if (parent.checkWeiposService()) {
			init();
		}
	}

	private void init() throws DeviceStatusException {
		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			// A null binder means the device offers no such service, and the error goes out in
			// Chinese or English depending on the context's locale.
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIMinilightService = IMiniLightService.Stub
						.asInterface(binder);
			} else {
				// 不支持此服务
				if (WeiposImpl.isZh(parent.getContext())) {
					parent.sendInitErr(String.format("不支持 %s能力！", "MiniLightManager"));
				} else {
					parent.sendInitErr(String.format(
							"Does not support the ability to %1$s !",
							"MiniLightManager"));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}

	}

	/**
	 * Keeps the proxy only if its binder is alive and answers a ping; otherwise it clears it,
	 * binds again and logs a missing sub-service if that fails. If the parent check fails, the
	 * current reference is kept.
	 */
	private void checkSelf() {
		if (parent.checkWeiposService()) {
			if (mIMinilightService != null) {
				IBinder binder = mIMinilightService.asBinder();
				if (binder.isBinderAlive() && binder.pingBinder()) {
					return;
				}
			}
			mIMinilightService = null;
			init();
			if (mIMinilightService == null)
				parent.logCanNotFoundSubService(getClass().getName());
		}
	}

	@Override
	public void destory() {

	}

	@Override
	public void closeRedOpenWhite() {
		checkSelf();
		// Without a proxy the request is not sent anywhere; only an error line is logged.
		if (mIMinilightService != null)
			try {
				mIMinilightService.closeRedOpenWhite();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
	}

	@Override
	public void openRedCloseWhite() {
		checkSelf();
		if (mIMinilightService != null)
			try {
				mIMinilightService.openRedCloseWhite();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
	}

	@Override
	public void openRedAndWhite() {
		checkSelf();
		if (mIMinilightService != null)
			try {
				mIMinilightService.openRedAndWhite();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
	}

	@Override
	public void closeRedAndWhite() {
		checkSelf();
		if (mIMinilightService != null)
			try {
				mIMinilightService.closeRedAndWhite();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
	}

	@Override
	public int getRedStutas() {
		checkSelf();
		// -1 is returned when there is no proxy or the remote call throws; otherwise the service's
		// value is passed through unchanged.
		int status = -1;
		if (mIMinilightService != null)
			try {
				status = mIMinilightService.getRedStutas();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
		return status;
	}

	@Override
	public void setRedStutas(int stutas) {
		checkSelf();
		if (mIMinilightService != null)
			try {
				 // The value is forwarded as given; no range is checked on this side.
				 mIMinilightService.setRedStutas(stutas);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
	}

	@Override
	public int getWhiteStutas() {
		checkSelf();
		// Same -1 fallback as getRedStutas.
		int status = -1;
		if (mIMinilightService != null)
			try {
				status = mIMinilightService.getWhiteStutas();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
		return status;
	}

	@Override
	public void setWhiteStutas(int stutas) {
		checkSelf();
		if (mIMinilightService != null)
			try {
				mIMinilightService.setWhiteStutas(stutas);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		else {
			Log.e("Weipos_SDK", "摄像头灯光服务未准备好，请稍后再试！");
		}
	}
}
