package com.taltetro.cloud.pos;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jl.Ddi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarApp;
import com.rscja.deviceapi.Barcode2D;
import com.sr.scan.sdk.BarcodeScanner;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt;
import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.taltetro.tdhelper.SysParm;
import com.zebra.adc.decoder.Barcode2DWithSoft;

/**
 * The application: sets up the local database (Sugar ORM), the system parameters and the image
 * loader, and holds the device handles and role flags that the screens share.
 */
public class ApplicationExt extends SugarApp {
	/** Values of the "posType" system parameter for the R330 and WISENET5 terminals. */
	public static final String R330 = "R330";
	public static final String WISENET5 = "WISENET5";

	/** Role flags of the operator logged in. */
	public static boolean IsAdministrator;
	public static boolean IsShopowner;

	public static boolean isNewChengWei_2DScanner;
	public static BarcodeScanner RzBarcodeScanner;
	public static Barcode2DWithSoft barcode2DWithSoft;
	public static Barcode2D mBarcode2D;
	public static Ddi ddi;
	public static HardwareOpt mHardwareOpt;
	public static ReadCardOpt mReadCardOpt;
	public static Context mContext;
	public static DisplayMetrics dm;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		dm = getResources().getDisplayMetrics();
		SysParm.setContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
