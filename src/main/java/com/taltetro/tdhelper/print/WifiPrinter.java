/*
 * Sends print jobs to a network printer over a SocketClient by wrapping the base class's bill,
 * recharge, report, card and fast-pay printing in a connect-then-close cycle. Each wrapper skips
 * printing when no IP is set and connects first. The bill, recharge and fast-pay wrappers skip
 * that connect when isConnected shows an open connection. Every wrapper then delegates to the
 * superclass and closes the socket in finally, which also clears isConnected. SendData writes
 * bytes to the socket and turns a send failure into a RuntimeException.
 */
package com.taltetro.tdhelper.print;

import android.content.Context;
import android.util.Log;

import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MemberInfo;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.R;

import java.util.ArrayList;
import java.util.List;

public class WifiPrinter extends PrintFunc {

	private SocketClient sockPrint = null;
	private String printerIp;
	private String printerPort;

	private static final String TAG = "WifiPrinter";

	/**
	 * Set by ConnectPrinter and cleared by ClosePrinter. Because every wrapper closes the socket
	 * in finally, a connection opened by ConnectPrinter serves at most one job.
	 */
	private boolean isConnected = false;

	public WifiPrinter(Context ctx, String hostName, String hostPort) {
		super(ctx);

		sockPrint = new SocketClient();
		printerIp = hostName;
		printerPort = hostPort;

		Log.d(TAG, "WifiPrinter");
	}

	@Override
	public void PrintBill(BillInfo billInfo, ArrayList<Item> listSaleFlow,
                          ArrayList<PayFlow> listPayFlow) throws Exception {

		try {
			// A null or empty IP means no network printer is set, so the bill is skipped without
			// raising an error.
			if (printerIp == null || printerIp.equalsIgnoreCase("")) {
				return;
			}

			if (!isConnected) {
				if (!sockPrint.connectToServer(printerIp, printerPort))
					throw new Exception(
							mContext.getString(R.string.PrinterBasePrintBillFailed7));
			}

			super.PrintBill(billInfo, listSaleFlow, listPayFlow);

		} catch (Exception e) {
			throw e;
		} finally {
			ClosePrinter();
		}

	}

	/*
	 * 打印充值返回
	 */
	@Override
	public void PrintRechargeBill(String billCode, MemberInfo mimfo,
                                  String accountRecharge, String accountRemit, double CashAmt, int score)
			throws Exception {
		try {
			if (printerIp == null || printerIp.equalsIgnoreCase(""))
				return;
			if (!isConnected) {
				if (!sockPrint.connectToServer(printerIp, printerPort)) {
					throw new Exception(
							mContext.getString(R.string.PrinterBasePrintBillFailed7));
				}
			}
			super.PrintRechargeBill(billCode, mimfo, accountRecharge,
					accountRemit, CashAmt, score);
		} catch (Exception e) {
			throw e;
		} finally {
			ClosePrinter();
		}
	}

	@Override
	public boolean PrintReport(ArrayList<String> reportArray,
                               StringBuilder errMsg) {
		boolean result = false;
		try {
			// With no IP set, the report counts as printed and true is returned.
			if (printerIp == null || printerIp.equalsIgnoreCase("")) {
				return true;
			}

			// Unlike the void wrappers, this connects without first checking isConnected.
			if (!sockPrint.connectToServer(printerIp, printerPort)) {
				errMsg.append(mContext.getString(R.string.PrinterBasePrintBillFailed7));
				return false;
			}
			result = super.PrintReport(reportArray, errMsg);
		} catch (Exception e) {
			// Failures are reported through errMsg with a localized prefix, and the method returns
			// false instead of throwing.
			String preStr = mContext.getString(R.string.PrinterBasePrintBillFailed);
			errMsg.append(preStr + e.getMessage());
		} finally {
			ClosePrinter();
		}
		return result;

	}

	@Override
	public boolean printCardBuy(List<CardItem> cardsList, String orderNo,
                                String buyCode, String buyName, StringBuilder errMsg, boolean isContinueRecharge) {
		boolean result = false;
		try {
			if (printerIp == null || printerIp.equalsIgnoreCase("")) {
				return true;
			}

			if (!sockPrint.connectToServer(printerIp, printerPort)) {
				errMsg.append(mContext.getString(R.string.PrinterBasePrintBillFailed7));
				return false;
			}
			result = super.printCardBuy(cardsList, orderNo,  buyCode,buyName, errMsg, isContinueRecharge);
		} catch (Exception e) {
			String preStr = mContext.getString(R.string.PrinterBasePrintBillFailed);
			errMsg.append(preStr + e.getMessage());
		} finally {
			ClosePrinter();
		}
		return result;
	}

	@Override
	protected void SendData(byte[] sendBytes) {
		 try{
             // Send failures are logged and rethrown so the print job reports the failure.
             sockPrint.socketSend(sendBytes,sendBytes.length);
		 }
        catch (Exception e)
		{
			Log.e(TAG, String.valueOf(e.getMessage()));
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public boolean ConnectPrinter() {
		ClosePrinter();

		try {
			if (printerIp != null && !printerIp.equalsIgnoreCase("")) {

				// Returns the connect result; with no IP set it reports true, and any exception
				// leads to false.
				isConnected = sockPrint.connectToServer(printerIp, printerPort);
				return isConnected;

			} else {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void ClosePrinter() {
		Log.d("WifiPrinter", "ClosePrinter");

		try {
			sockPrint.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Cleared even when close throws, so the next wrapper call connects again.
    	isConnected = false;
	}

	//打印扫码支付小票
	@Override
	public void PrintFastPayContent(String shopName, String inputFNo,
									String waiterid, String date, String time,String payType,String paySum, String discount,String oddChange) throws Exception {

		try {
			if (printerIp == null || printerIp.equalsIgnoreCase("")) return;


			if (!isConnected) {
				if (!sockPrint.connectToServer(printerIp, printerPort)) throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed7));
			}

			super.PrintFastPayContent(shopName, inputFNo, waiterid, date, time,payType,paySum, discount,oddChange);


		} catch (Exception e) {
			throw e;
		} finally {
			ClosePrinter();
		}

	}
}
