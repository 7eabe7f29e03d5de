/*
 * Process-wide settings and login-session state kept as public fields, which other code reads and
 * assigns directly with no accessors or locking. The values set here are only starting defaults
 * until something assigns them. Most fields are static and shared by every screen. A few, such as
 * HTTPURL1, the list-item sizes and defaultDisplayImageOptions, are instance fields and exist only
 * on a Constant object. The file also holds regular expressions for input checks and fixed
 * broadcast action strings.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jl.Ddi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.taltetro.helper.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Constant {

	/**
	 * Static, so reassigning it changes the value for every reader, while HTTPURL1 below is per
	 * instance.
	 */
	public static String HTTPURL = "http://retail.pos-cloud.example/"; // 默认零售数据连接
	public String HTTPURL1 = "http://account.pos-cloud.example/"; // 默认ACS数据连接

	// listview条目最小高度
	public int LISTVIEW_ITEM_MIN_HEIGHT = 48;
	// GridView条目最小高度
	public int LISTVIEW_ITEM_MIN_WIDTH = 72;
	// 包含屏幕的寸数
	public double SCREEN_SIZE = 3;
	public int LIMITS = 100;
	/**
	 * Requires five or more leading digits and has no end anchor. With matches(), "12345" passes
	 * and "1234" fails, while find() also accepts trailing text.
	 */
	public static final String QQ_REGEX = "^\\d{5,}";
	/**
	 * The local part is word characters joined by single '-' or '.', and the domain needs at least
	 * one '.' before its last label, so a host with no dot fails.
	 */
	public static final String EMAIL_REGEX = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
	/**
	 * Eleven digits in all: a two-digit prefix from 13, 14, 15, 17 or 18, then nine more (one from
	 * [0-9] plus \d{8}), e.g. 13 + 9 digits.
	 */
	public static final String PHONE_REGEX = "^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9])\\d{8}$";

	/** 传递过去的运营商 */
	public static long TenantId = 0;
	/** 用户名 */
	public static String Operator = "";
	/** 密码 */
	public static String mPassword = "";
	/** 门店ID */
	public static long BranchId = 0;
	/** 是否允许充值 Y:允许 N:不允许 */
	public static String isRecharge = "N";
	/** 是否已交易 */
	public static Boolean isTrade = false;
	/** 是否有网(读取库存使用) 直接读取本地数据 */
	public static Boolean netInfo = false;
	/** 用户编码 */
	public static String OperatorCode = "";
	/** 是否为收银员 */
	public static boolean IsCashier = false;
	/** 建档是否需要录入成本 true：需要录入 false： 不需要录入 */
	public static String HasInPriceCreateGrant = "N";
	/** 收银权限 */
	public static int PosGrant = 0;
	/** 权限：单据 */
	public static int SheetGrant = 0;
	/** 商品配置单品最大折扣率 */
	public static short DiscountLimit = 0;
	/** 是否提示结算找零 true：提示 false： 不提示 */
	public static boolean FlagSavePayChange = true;
	/** 最大找零金额限制值 **/
	public static double MaxChangeAmount = 100;

	public static Ddi ddi;
	public static Context mContext;
	public static String versionName;

	/**
	 * Screen-access flags start false and RoleGrant starts 0 until the session assigns them.
	 */
	public static boolean RoleMsgView;

	public static boolean UserMsgView;

	public static boolean BranchInfoView;

	public static boolean TendorInfoView;

	public static int RoleGrant;
	/** 获取设备上 面板的 尺寸 */
	public static final DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Instance field, null until assigned.
	 */
	public DisplayImageOptions defaultDisplayImageOptions;

	/**
	 * More static access flags, false by default.
	 */
	public static boolean TerminalView;
	public static boolean PurchaseView;
	public static boolean StoreView;
	public static boolean WholeSaleView;
	public static boolean HeadPageView;
	public static boolean PosView;
	public static boolean ReportView;
	public static boolean ChainView;
	public static boolean VipView;

	/* 版本 */
	public static String newVresion = "";
	/**
	 * Update-check state: empty strings and a zero size until filled.
	 */
	public static String nowVersion = "";
	public static String url = "";
	public static int size = 0;
	public static String message = "";

	/**
	 * The same action string the platform defines as Intent.ACTION_CONFIGURATION_CHANGED.
	 */
	public static final String CONFIGURATION_CHANGED = "android.intent.action.CONFIGURATION_CHANGED";

	/** 不再提醒Action **/
	public static final String SETTINGS_UGA_NOT_SHOW_NEXT_TIME = "com.taltetro.cloud.pos.SETTINGS_UGA_NOT_SHOW_NEXT_TIME";
	/** 条码枪插拔Action */
	public static final String HARDWARE_KEYBOARD_PLUG_IN = "com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN";
	/** 零码商品代号 **/
	public static final String NOCODE_GOODS_CODE = "99999999";

	/** 已打开的界面列表 **/
	public static List<BaseActivity> listActivity = new ArrayList<BaseActivity>();

	/**
	 * 是否是利时的机器
	 **/
	public static boolean isLsPro = false;

	/**
	 * Starts with a fixed default, while jmkPayUrl starts empty and must be assigned before use.
	 */
	public static String jmkQueryUrl = "http://203.0.113.10:8080/aop/rest";

	public static String jmkPayUrl = "";
}
