/*
 * Wraps a remote tab-UI service, looked up by name from the parent Weipos service, to read, add
 * and remove entries in an app custom set. The constructor binds only when the parent check
 * passes, and init reports a missing service or a remote failure through sendInitErr. Each public
 * call repeats the parent check and needs an already bound proxy. checkSelf then tests the binder
 * and rebinds through init if it has died.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvavan.pos.sdk.TabUIManager;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.tabui.ITabUIService;

import java.util.List;

public class TabUIManagerImp implements TabUIManager{
	
	private String TAG = "TabUIManagerImp";
	public static String SERVICE_NAME = "service_tab_ui";
	private WeiposImpl parent;
	private ITabUIService mITabUIService;
	
	public TabUIManagerImp(){
		parent = WeiposImpl.as();
		Log.i(TAG,"create TabUIManagerImp");
		// If this check fails, mITabUIService stays null, and every method below returns its
		// default (null or false), since none of them calls init while the field is null.
		if(parent.checkWeiposService()){
			init();
		}
	}
	
	private void init(){
		Log.i(TAG,"init UIManagerImp");
		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			IBinder obj = mIWeiposService.getService(SERVICE_NAME);
			if(obj != null){
				mITabUIService = ITabUIService.Stub.asInterface(obj);
			}else{
				// A null binder means the parent offers no service under this name; the message
				// names the service.
				parent
				.sendInitErr(String.format("不支持 %s能力！", SERVICE_NAME));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}
	
	/** Rebinds the service when the binder has died. */
	private void checkSelf(){
		if (mITabUIService != null) {
			IBinder mIBinder = mITabUIService.asBinder();
			if (mIBinder.isBinderAlive() && mIBinder.pingBinder()) {
				return;
			}
		}
		// The dead proxy is cleared before init, so a failed lookup leaves null rather than a
		// stale binder; that is why the set and remove methods re-check null after checkSelf.
		mITabUIService = null;
		init();
	}
	
	@Override
	public void destory() {
	}

	@Override
	public List<String> getAppCustomSet() {
		List<String> set=null;
		if(parent.checkWeiposService()){
			if(mITabUIService!=null){
				this.checkSelf();
				try {
					// Any exception thrown here is caught, so set stays null on failure.
					set=mITabUIService.getAppCustomSet();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return set;
	}

	@Override
	public boolean setAppCustomSet(String promteApp) {
		boolean result=false;
		if(parent.checkWeiposService()){
			if(mITabUIService!=null){
				this.checkSelf();
				// checkSelf may have failed to rebind, leaving the field null.
				if(mITabUIService==null){
					return result;
				}
				try {
					result=mITabUIService.setAppCustomSet(promteApp);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public boolean removeAppCustomSet(String promteApp) {
		boolean result=false;
		if(parent.checkWeiposService()){
			if(mITabUIService!=null){
				this.checkSelf();
				if(mITabUIService==null){
					return result;
				}
				try {
					result=mITabUIService.removeAppCustomSet(promteApp);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
}
