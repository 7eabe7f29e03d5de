/*
 * Routes each print request to a WIFI, Bluetooth or USB printer, chosen by the printer type read
 * from the settings when the object is built. Every print method follows the same steps. It stores
 * the caller's Bluetooth channel in the shared field, then builds a fresh printer object for the
 * current type and sets any bill options on it. Finally it hands the data to that object and turns
 * any exception into a false result. Separately, ConnectBluetoothPrinterHander opens a Bluetooth
 * channel to the saved address and reports problems as toasts through a Handler.
 */
package com.taltetro.tdhelper.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印相关操作
 *
 */
public class Printer {
	/**
	 * USB identifiers, reloaded from the ProductID and VendorID settings (default "0") each time a
	 * USB print starts, so they hold the last values read.
	 */
	private int productID;
	private int vendorID;

	/**
	 * The UsePrinter setting defaults to "1" (WIFI). An unusable WIFI or Bluetooth setup is
	 * downgraded to type 0 here, so every print method later returns false instead of trying to
	 * connect; e.g. UsePrinter=2 with an empty BluePrinterAddress gives printerType 0.
	 */
	public Printer(Context ctx) {
		printerType = ExtFunc.ParseInt(SysParm.getSystem("UsePrinter", "1"));
		mPrinterIp = SysParm.getSystem("PrinterIp", "");
		mPrinterPort = SysParm.getSystem("PrinterPort", "9100");

		// Blank means empty after trimming, so an IP of "  " also disables WIFI printing.
		if (printerType == 1 && (mPrinterIp.trim().length() == 0 || mPrinterPort.trim().length() == 0))
			printerType = 0;
		
		// 打印机的蓝牙地址
		bluetoothAddress = SysParm.getSystem("BluePrinterAddress", "");
		if (printerType == 2 && bluetoothAddress.trim().length() == 0) {
			printerType = 0;
		}

		mContext = ctx;
	}

	/* 打印机信息 */
	// 打印机类型:0-不打印,1-WIFI,2-蓝牙,6-USB
	public int printerType = 0;
	/**
	 * The constructor's context is used only for toasts and string lookups on the Bluetooth
	 * connection path; the print methods use the ctx argument they receive instead.
	 */
	private Context mContext;
	
	private String bluetoothAddress = ""; // 蓝牙打印机地址(XX:XX:XX:XX:XX:XX)

	/**
	 * 切换蓝牙打印机地址
	 * @param address
	 */
	public void setBluetoothAddress(String address) {
		bluetoothAddress = address;
	}
	
	public String getBluetoothAddress() {
		return bluetoothAddress;
	}
	
	/**
	 * 获取打印机类型
	 * @return
	 */
	public int getPrinterType() {
		return printerType;
	}

	private String mPrinterIp = "", mPrinterPort = "";

	/**
	 * Forces WIFI mode with the given address and skips the blank checks the constructor applies,
	 * so a test print goes through WifiPrinter whatever the saved settings say.
	 */
	public void SetWifiTest(String ip, String port) {
		printerType = 1;

		mPrinterIp = ip;
		mPrinterPort = port;
	}

	/*蓝牙测试*/
	public void SetBluetoothTest(String Address) {
		bluetoothAddress = Address;
		printerType = 2;
	}

	/**
	 * 打印充值票据
	 * 
	 * @param paymentCode
	 *            票据号
	 * @param member
	 *            会员信息
	 * @param pType
	 *            充值类型=充值/退款
	 * @param pPayName
	 *            支付方式=现金/刷卡...
	 * @param pCashAmt
	 *            到账金额
	 * @param pGiftAmt
	 *            赠送金额
	 * @param errMsg
	 *            错误信息
	 * @return true->可正常打印
	 */
	public boolean PrintRechargeBill(Context ctx, BluetoothCommunication blueComm, String paymentCode, MemberInfo member,
									 String pType, String pPayName, double pCashAmt, int pGiftAmt,
									 StringBuilder errMsg) {
		// Each print call replaces the shared channel with the caller's, so a later
		// ConnectBluetoothPrinterHander checks the state of this one.
		mBluetoothPrinter = blueComm;
		boolean flag = true;

		try {
			PrintFunc printer = null;
			
			// 1 is WIFI, 2 Bluetooth and 6 USB. Any other value, including 0, leaves printer null,
			// and the method returns false without touching errMsg.
			switch (printerType) {
				case 1: // WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2: // 蓝牙
					printer = new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6: // USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					// Waits half a second after creating the USB printer and before any data is
					// sent to it.
					Thread.sleep(500);
					break;
				default:
			}

			if (printer == null) {
				flag = false;
			} else {
				printer.PrintRechargeBill(paymentCode, member, pType, pPayName, pCashAmt, pGiftAmt);
			}
		} catch (Exception ex) {
			// A null message or the literal text "null" is replaced by the no-printer string
			// resource, so the caller gets readable text instead.
			errMsg.append((ex==null||ex.getMessage()==null||ex.getMessage().equalsIgnoreCase("null"))? ctx.getString(R.string.BillQueryMessageNoPrinter):ex.getMessage());
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Prints a sales bill using the same transport choice. needAmount is stored as an absolute
	 * value, so -12.5 and 12.5 both reach the printer as 12.5. The two flags set saving of
	 * change-amount data and printing of the reprint text.
	 */
	public boolean PrintBill(Context ctx, BluetoothCommunication blueComm, double needAmount,
			boolean flagSaveChangeAmtData, boolean flagPrintAgainText, BillInfo bill, ArrayList<Item> listSaleFlow,
			ArrayList<PayFlow> listPayFlow, StringBuilder errMsg) {
		mBluetoothPrinter = blueComm;
		boolean flag = true;
		
		try {
			PrintFunc printer = null;

			switch (printerType) {
				case 1: // WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2: // 蓝牙
					printer = new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6: // USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					Thread.sleep(500);
					break;
				default:
			}

			if (printer == null) {
				flag = false;
			} else {
				printer.needAmount = Math.abs(needAmount);
				printer.flagSaveChangeAmtData = flagSaveChangeAmtData;
				printer.showPrintAgainText = flagPrintAgainText;
				printer.PrintBill(bill, listSaleFlow, listPayFlow);
			}
		} catch (Exception ex) {
			errMsg.append((ex==null||ex.getMessage()==null||ex.getMessage().equalsIgnoreCase("null"))? ctx.getString(R.string.BillQueryMessageNoPrinter):ex.getMessage());
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}


	/**
	 * 打印点餐小票
	 * @param bill
	 * @param listSaleFlow
	 * @param listPayFlow
	 * @param errMsg
	 * @return
	 */
	public boolean PrintWsOrderBill(Context ctx, BluetoothCommunication blueComm, double needAmount,
									boolean flagSaveChangeAmtData, boolean flagPrintAgainText, BillInfo bill, ArrayList<Item> listSaleFlow,
									ArrayList<PayFlow> listPayFlow, StringBuilder errMsg ,
									String CustomerNameStr , String CustomerCodeStr,String StrTransNo) {
		mBluetoothPrinter = blueComm;
		boolean flag = true;

		try {
			PrintFunc printer = null;

			switch (printerType) {
				case 1: // WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2: // 蓝牙
					printer = new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6: // USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					Thread.sleep(500);
					break;
				default:
			}

			if (printer == null) {
				flag = false;
			} else {
				printer.needAmount = Math.abs(needAmount);
				printer.flagSaveChangeAmtData = flagSaveChangeAmtData;
				printer.showPrintAgainText = flagPrintAgainText;
				printer.PrintWsOrderBill(bill, listSaleFlow, listPayFlow, CustomerNameStr , CustomerCodeStr,StrTransNo);
			}
		} catch (Exception ex) {
			errMsg.append((ex==null||ex.getMessage()==null||ex.getMessage().equalsIgnoreCase("null"))? ctx.getString(R.string.BillQueryMessageNoPrinter):ex.getMessage());
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 打印零售纯单据
	 * @param bill
	 * @param listSaleFlow
	 * @param listPayFlow
	 * @param errMsg
	 * @return
	 */
	public boolean printLsPureBill(Context ctx, BluetoothCommunication blueComm, double needAmount,
							 boolean flagSaveChangeAmtData, boolean flagPrintAgainText, BillInfo bill, ArrayList<Item> listSaleFlow,
							  ArrayList<PayFlow> listPayFlow, StringBuilder errMsg,
								  String CustomerNameStr , String CustomerCodeStr,String StrTransNo) {
		mBluetoothPrinter = blueComm;
		boolean flag = true;

		try {
			PrintFunc printer = null;

			switch (printerType) {
				case 1: // WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2: // 蓝牙
					printer = new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6: // USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					Thread.sleep(500);
					break;
				default:
			}

			if (printer == null) {
				flag = false;
			} else {
				printer.needAmount = Math.abs(needAmount);
				printer.flagSaveChangeAmtData = flagSaveChangeAmtData;
				printer.showPrintAgainText = flagPrintAgainText;
				printer.printLsPureBill(bill, listSaleFlow, listPayFlow,CustomerNameStr , CustomerCodeStr,StrTransNo);
			}
		} catch (Exception ex) {
			errMsg.append((ex==null||ex.getMessage()==null||ex.getMessage().equalsIgnoreCase("null"))? ctx.getString(R.string.BillQueryMessageNoPrinter):ex.getMessage());
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}


	/**
	 * 打印自助临时账单
	 */
	public boolean PrintSelfOrderBill(Context ctx, BluetoothCommunication blueComm,double needAmount,
			boolean flagSaveChangeAmtData, boolean flagPrintAgainText, BillInfo bill, ArrayList<Item> listSaleFlow,
			ArrayList<PayFlow> listPayFlow,StringBuilder errMsg, String[] picInfo, String TableNo) {
		mBluetoothPrinter = blueComm;
		boolean flag = true;

		try {
			PrintFunc printer = null;

			switch (printerType) {
				case 1:// WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2://蓝牙
					printer=new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6://USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					Thread.sleep(500);
					break;
				default:
			}

			if (printer == null) {
				flag = false;
			} else {
				printer.needAmount = Math.abs(needAmount);
				printer.flagSaveChangeAmtData = flagSaveChangeAmtData;
				printer.showPrintAgainText = flagPrintAgainText;
				printer.PrintSelfOrderBill(bill, listSaleFlow, listPayFlow, picInfo, TableNo);
			}
		} catch (Exception ex) {
			errMsg.append((ex==null||ex.getMessage()==null||ex.getMessage().equalsIgnoreCase("null"))? ctx.getString(R.string.BillQueryMessageNoPrinter):ex.getMessage());
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Shared Bluetooth channel. Every print method overwrites it with its argument, and
	 * ConnectBluetoothPrinterHander replaces it when it opens a new connection.
	 */
	public BluetoothCommunication mBluetoothPrinter = null;
	// 蓝牙打印机操作获取状态信息的Handler
	private final Handler mBluetoothPrinterHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 连接状态变化,不处理
					break;
				case 3: // 提示信息
					Toast.makeText(mContext, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * 打印字符串列表
	 */
	public boolean PrintStringArray(Context ctx, BluetoothCommunication blueComm, ArrayList<String> dataList, StringBuilder errMsg) {
		mBluetoothPrinter = blueComm;
		boolean flag = false;
		
		try {
			PrintFunc printer=null;

			switch (printerType) {
				case 1: // WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2: // 蓝牙
					printer = new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6: // USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					Thread.sleep(500);
					break;
				default:
					break;
			}

			if (printer != null) {
				printer.PrintReport(dataList,errMsg);
				flag = true;
			}
		} catch (Exception ex) {
			errMsg.append(ex.getMessage());
		}
		return flag;
	}

	/**
	 * 连接蓝牙打印机
	 * @return
	 */
	public boolean ConnectBluetoothPrinterHander() {
		boolean Result = true;
		try {
			// 已连接
			if (bluetoothAddress.length() != 0 && (mBluetoothPrinter == null || mBluetoothPrinter.getState() != BluetoothCommunication.STATE_CONNECTED)) {
				BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
				
				if (mAdapter == null) {
					// 打印提示出错信息
					Message msg = mBluetoothPrinterHander.obtainMessage(3);
					Bundle bundle = new Bundle();
					bundle.putString("toast", mContext.getString(R.string.posmain_Message0015));
					msg.setData(bundle);
					mBluetoothPrinterHander.sendMessage(msg);
					return false;
				} else {
					if (!mAdapter.isEnabled()) {
						// 打印提示出错信息
						Message msg = mBluetoothPrinterHander.obtainMessage(3);
						Bundle bundle = new Bundle();
						bundle.putString("toast", mContext.getString(R.string.posmain_Message0016));
						msg.setData(bundle);
						mBluetoothPrinterHander.sendMessage(msg);
						return false;
					} else {
						// An ill-formed address makes getRemoteDevice throw
						// IllegalArgumentException. The catch below handles it, logs it and
						// returns false without a toast.
						BluetoothDevice mDevice = mAdapter.getRemoteDevice(bluetoothAddress);
						
						if (mDevice == null) {
							// 打印提示出错信息
							Message msg = mBluetoothPrinterHander.obtainMessage(3);
							Bundle bundle = new Bundle();
							bundle.putString("toast", mContext.getString(R.string.posmain_Message0019));
							msg.setData(bundle);
							mBluetoothPrinterHander.sendMessage(msg);
							return false;
						} else {
							// The handler is passed in so that code-3 messages sent through it
							// show as toasts in the same way as the checks above.
							mBluetoothPrinter = new BluetoothCommunication(mContext, mBluetoothPrinterHander);
							mBluetoothPrinter.setmDevice(mDevice);
							mBluetoothPrinter.startConnect();
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.v("ConnectBluetoothPrinterHander", "连接蓝牙打印机失败");
			ex.printStackTrace();
			Result = false;
		}
		return Result;
	}

	/**
	 * 快餐打印字符
	 *
	 * @param tenantName
	 * @Description 快餐打印字符
	 */
	public boolean PrintFastPayContent(Context ctx,BluetoothCommunication blueComm,String tenantName,String orderNo,
									   String operator,String date,String pName,String payMoney,
									   String discountMoney,String receiveMoney,String payment){
		mBluetoothPrinter = blueComm;
		boolean flag = true;
		try {
			PrintFunc printer=null;
			switch (printerType) {
				case 1://WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2://蓝牙
					printer = new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6://USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					Thread.sleep(500);
					break;
				default:
			}
			if (printer == null) {
				flag = false;
			} else {
				printer.PrintFastPayContent(tenantName,orderNo,operator,date,pName,payMoney,discountMoney,receiveMoney,payment);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/*购卡打印*/
	public boolean printCardBuy(Context ctx, BluetoothCommunication blueComm, List<CardItem> buyCardList, String operatorCode, String memberCode, String paymentName, StringBuilder errMsg, boolean isBuy) {
		mBluetoothPrinter = blueComm;
		boolean flag = true;
		try {
			PrintFunc printer=null;
			switch (printerType) {
				case 1://WIFI
					printer = new WifiPrinter(ctx, mPrinterIp, mPrinterPort);
					break;
				case 2://蓝牙
					printer = new BluetoothPrinter(ctx, mBluetoothPrinter);
					break;
				case 6://USB
					productID = ExtFunc.ParseInt(SysParm.getSystem("ProductID", "0"));
					vendorID = ExtFunc.ParseInt(SysParm.getSystem("VendorID", "0"));
					printer = new USBPrinter(ctx, productID, vendorID);
					Thread.sleep(500);
					break;
				default:
			}
			if (printer == null) {
				flag = false;
			} else {
				printer.printCardBuy(buyCardList, operatorCode, memberCode, paymentName, errMsg, isBuy);
			}
		} catch (Exception ex) {
			errMsg.append((ex==null||ex.getMessage()==null||ex.getMessage().equalsIgnoreCase("null"))? ctx.getString(R.string.BillQueryMessageNoPrinter):ex.getMessage());
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}
}
