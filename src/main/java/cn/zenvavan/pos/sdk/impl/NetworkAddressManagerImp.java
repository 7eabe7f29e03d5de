/*
 * Asks a remote network-address service to fetch or initialise the network address and relays its
 * success or failure to the caller's NetworkCallback. The service is looked up by name from the
 * parent WeiposImpl's service when the object is built. Each request stores the caller's callback
 * in a shared field and passes the one INetworkCallbackImp stub to the service. The stub posts
 * message 0 or 1 to a main-looper Handler, and handleMessage calls onSuccess or onFailed on the
 * stored callback.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.NetworkAddressManager;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.networkAddress.INetworkAddressService;
import cn.zenvavan.service.networkAddress.INetworkCallback;

/**
 * 网络地址管理实现类
 */
public class NetworkAddressManagerImp implements NetworkAddressManager,Handler.Callback{
	
	public static String SERVICE_NAME ="service_networkAddress";
	private INetworkAddressService mINetworkAddressService;
	private WeiposImpl parent;
	private String TAG="NetworkAddressManagerImp";
	private NetworkCallback mNetworkCallback;
	/**
	 * One stub serves all requests; it cannot tell them apart, so results go to the most recently
	 * stored callback.
	 */
	private INetworkCallbackImp mINetworkCallbackImp = new INetworkCallbackImp();
	private Handler mHandler = null;

	public NetworkAddressManagerImp(){
		parent=WeiposImpl.as();
		Log.i(TAG, "create NetworkAddressManagerImp");
		if (parent.checkWeiposService()) {
			init();
		}
	}

	private void init(){
		Log.i(TAG, "init NetworkAddressManagerImp");

		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			IBinder binder=mIWeiposService.getService(SERVICE_NAME);
			if(binder!=null){
				mINetworkAddressService=INetworkAddressService.Stub.asInterface(binder);
				mHandler = null;
				// The handler exists only after a successful lookup; stub callbacks that arrive
				// before then are dropped.
				mHandler = new Handler(Looper.getMainLooper(), this);
			}else{
				//不支持此服务
				parent.sendInitErr(String.format("不支持 %s能力！", "NetworkAddressManager"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}
	
	/**
	 * Unlike the other managers, it does not consult the parent's service check and does not log a
	 * failed re-bind.
	 */
	private void checkSelf(){
		if(mINetworkAddressService!=null){
			IBinder binder=mINetworkAddressService.asBinder();
			if(  binder.isBinderAlive() && binder.pingBinder() )
				return;
		}
		mINetworkAddressService=null;
		init();
	}

	@Override
	public void destory() {
	}

	class INetworkCallbackImp extends INetworkCallback.Stub {

		@Override
		public void onSuccess() throws RemoteException {
			if (mHandler != null) {
				// 0 stands for success here and 1 for failure; handleMessage decodes these same
				// codes.
				mHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFailed() throws RemoteException {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			if(mNetworkCallback != null){
				mNetworkCallback.onSuccess();
			}
			break;
		case 1:
			if(mNetworkCallback != null){
				mNetworkCallback.onFailed();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 参数：NetworkCallback-回调接口
	 * 返回：无
	 * */
	@Override
	public void getNetworkAddress(NetworkCallback mNetworkCallback) {
		// A request is sent only if a proxy already exists, so a manager whose first lookup failed
		// never re-binds here and the callback is never called.
		if (parent.checkWeiposService() && mINetworkAddressService != null) {
			checkSelf();
			try {
				// Stored before the request goes out, so a reply cannot arrive ahead of it; a
				// later request replaces it.
				this.mNetworkCallback = mNetworkCallback;
				mINetworkAddressService.getNetworkAddress(mINetworkCallbackImp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 参数：NetworkCallback-回调接口
	 * 返回：无
	 * */
	@Override
	public void initNetworkAddress(NetworkCallback mNetworkCallback) {
		// Same preconditions and callback handling as getNetworkAddress.
		if (parent.checkWeiposService() && mINetworkAddressService != null) {
			checkSelf();
			try {
				this.mNetworkCallback = mNetworkCallback;
				mINetworkAddressService.initNetworkAddress(mINetworkCallbackImp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
