/*
 * Runs the built-in barcode scanner and passes decoded text to a Scanview. The started flag blocks
 * a second start while a scan is active. Any listener outcome clears the flag, and so does
 * stopScan. The listener is registered again before each start. bindDeviceService and
 * unbindDeviceService handle login to the device service, as the card reader presenter does.
 */
package com.taltetro.presenter;

import android.app.Activity;
import android.content.Context;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.InnerScanner;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

import java.lang.ref.WeakReference;

public class LDScanPresenter {
	/**
	 * Passed straight to scanner.start as its timeout argument.
	 */
	private final static int SCAN_TIMEOUT = 10;//扫描超时时间
	private Scanview view;
	private boolean started = false;

	private InnerScanner scanner;
	private WeakReference<Context> reference;
	private boolean isDeviceServiceLogined = false;
	private Context mContext;

	public LDScanPresenter(Scanview view) {
		this.view = view;
		scanner = InnerScanner.getInstance();
	}

	public void startScan() {
		// While a scan is running, repeated calls do nothing until the flag is cleared.
		if (!started) {
			started = true;
			scanner.setOnScanListener(listener);
			scanner.start(SCAN_TIMEOUT);
		}
	}

	public void stopScan(){
		// Clears the flag first so that a later startScan can begin a new scan.
		this.started = false;
		scanner.stopListen();
		scanner.stop();
	}

	private InnerScanner.OnScanListener listener = new InnerScanner.OnScanListener() {

		@Override
		public void onScanSuccess(String result) {
			// Resetting the flag on each outcome lets the next startScan go through.
			started = false;
			view.success(result);
		}

		@Override
		public void onScanFail(int errCode) {
			// A failure resets the flag but does not notify the view.
			started = false;
		}

		@Override
		public void onCrash() {
			started = false;
		}

		private String getDescription(int errCode) {
			String description;
			switch (errCode) {
				case 143:
					description = "scan fail";
					break;
				case 3:
					description = "timeout";
					break;
				default:
					description = "unknown error";
			}
			return description;
		}
	};


	/**
	 * 绑定设备服务.
	 */
	public void bindDeviceService(Activity context) {
		try {
			isDeviceServiceLogined = false;
			// isDeviceServiceLogined is set to true only when login returns without throwing. Each
			// exception is only printed.
			DeviceService.login(context);
			isDeviceServiceLogined = true;
		} catch (RequestException e) {
			e.printStackTrace();
		} catch (ServiceOccupiedException e) {
			e.printStackTrace();
		} catch (ReloginException e) {
			e.printStackTrace();
		} catch (UnsupportMultiProcess unsupportMultiProcess) {
			unsupportMultiProcess.printStackTrace();
		}
	}

	/**
	 * 解绑定设备服务.
	 */
	public void unbindDeviceService() {
		DeviceService.logout();
		isDeviceServiceLogined = false;
	}

}
