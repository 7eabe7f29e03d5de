/*
 * Lets a member buy times cards and prints a receipt for the sale. The flow starts in onCreate:
 * initView wires the list and buttons, getData starts a worker-thread query whose result reaches
 * `handler`, and initPrint prepares a printer. Taps and quantity changes keep two lists in step:
 * `list` holds every card on offer and `buyCardList` holds the cart, while `amt` holds the running
 * total. The pay or discount screen returns in onActivityResult, which starts saleMemberCard on a
 * worker thread; its success goes to `mHandler`, which calls checkPrinterAndPrint. Each print path
 * posts success or failure back to `mHandler`, and result code 52 closes the screen and is passed
 * on to the caller.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.Constant;
import com.taltetro.cloud.pos.storemanager.SharedPreUtil;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.tdhelper.CardItem;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.adapter.CardListAdapter;
import com.taltetro.tdhelper.net.HttpHelper;
import com.taltetro.tdhelper.print.BoxPrinter;
import com.taltetro.tdhelper.print.JLPrinter;
import com.taltetro.tdhelper.print.LklPrinter;
import com.taltetro.tdhelper.print.NewLandPrinter;
import com.taltetro.tdhelper.print.ObamaPrinter;
import com.taltetro.tdhelper.print.Printer;
import com.taltetro.tdhelper.print.WANPosPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recieptservice.com.recieptservice.PrinterInterface;

/**
 * Builds on BluetoothPrintActivity, whose members blueComm, latticePrinter, aidlprinterRzClas,
 * iMachinePrinter, pref, initBluePrint and initIMachinePrinter are used by the print paths below.
 */
public class BuyCardListActivity extends BluetoothPrintActivity {

	/**
	 * Every card on offer, shown by the adapter; each item's purCardNum is the chosen quantity,
	 * and calculate sums over this list.
	 */
	private List<CardItem> list = new ArrayList<CardItem>();
	/**
	 * The cart, keyed by CardId: onItemClick adds a clone, onNum adds the list object itself, and
	 * checkPrinterAndPrint later overwrites its fields for the receipt.
	 */
	private List<CardItem> buyCardList = new ArrayList<CardItem>();
	private CardListAdapter adapter;
	private static final int QUERY_ALL_CARD_SUCCESSS = 1;
	/**
	 * Sent by saleMemberCard as the literal 0xff once every sale request has returned a response.
	 */
	private final int BUY_CARD_SUCCESSS = 0xff;
	private static final int PURCHASE_CARD_SUCCESS = 2;
	/**
	 * Print outcomes posted to mHandler by every print path, from worker threads or the main
	 * thread.
	 */
	private final int MESSAGE_PRINTER_SUCCESS = 101;
	private final int MESSAGE_PRINTER_FAILED = 102;
	private CloudUtil mUtil;
	private Context mContext;
	/**
	 * Rebuilt by putProtocol before each request and shared by the query and sale threads, so the
	 * puts that follow must come right after that call.
	 */
	private JSONObject param;
	private Printer mPrinter;

	private ListView listCard;
	/* 会员ID */
	private String memberId;
	private String memberCode;

	private TextView tvMoney, tvNum, tvDiscount, tvPay;
	private String paymentName;
	/**
	 * Paid amount returned by the pay screen; divided by the list total it gives the discount
	 * ratio used for sale amounts and receipt prices.
	 */
	private double Amount;
	private String MemberSavingMemo = "";
	
	/**
	 * Filled by R330Print from aidlprinterRzClas when that service is connected.
	 */
	PrinterInterface RzAidlprinter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_cardlist);
		setTColor(this,getResources().getColor(R.color.blue_color));
		// initView must run before getData, because it sets mContext, which the progress bar and
		// the query thread use.
		initView();
		getData();
		initPrint();
	}

	private void getData() {
		memberId = getIntent().getStringExtra("id");
		memberCode = getIntent().getStringExtra("code");
		// The bar is dismissed by handler when the list arrives or when a 1001 or 1002 message
		// comes in.
		ProgressBarUtil.showBar(mContext, "请稍等");
		queryAllCard();
	}

	private void initView() {

		mUtil = new CloudUtil();
		mContext = this;

		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvPay = (TextView) findViewById(R.id.tvPay);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);

		listCard = (ListView) findViewById(R.id.lvCard);
		adapter = new CardListAdapter(list, this, 1,null);
		listCard.setAdapter(adapter);

		// With Constant.isLsPro the discount button is hidden, so payment goes straight to
		// PayActivity.
		if (Constant.isLsPro) {
			tvDiscount.setVisibility(View.GONE);
		} else {
			tvDiscount.setVisibility(View.VISIBLE);
		}

		listCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardItem item = list.get(position);
				// A tap acts only on a card at quantity 0: it sets the quantity to 1, updates the
				// total and adds a clone to the cart, and later taps on that row do nothing.
				// Quantity changes after that come through onNum, which finds the clone by CardId.
				if (item.purCardNum == 0) {
					item.purCardNum = 1;
					adapter.notifyDataSetChanged();
					calculate();
					buyCardList.add(item.clone());
					showShopNumber();
				}
			}

		});

		tvDiscount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (buyCardList.size() == 0) {
					ShowAlertMessage.ShowAlertDialog(mContext, "请先选择次卡!");
				} else {
					// A zero total has nothing to discount, so the discount screen is not opened.
					if (amt == 0) {
						ShowAlertMessage.ShowAlertDialog(mContext, "当前金额为0，不需要再进行折扣");
						return;
					}
					Intent intent = new Intent(BuyCardListActivity.this, TimesCardDiscountActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("amount", amt);
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					// Uses request code 10, the same as the pay button, so onActivityResult treats
					// a paid result from either screen alike.
					startActivityForResult(intent, 10);
				}
			}
		});

		tvPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buyCardList.size() == 0) {
					ShowAlertMessage.ShowAlertDialog(mContext, "请先选择次卡!");
					return;
				}
				Intent intent = new Intent(BuyCardListActivity.this, PayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("amount", amt);
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
			}
		});

		RelativeLayout ivBack = (RelativeLayout) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter.listenner = new CardListAdapter.onReturnListenner() {

			@Override
			public void onRerurn(int pos) {

			}

			@Override
			public void onNum(boolean isDec, int num, int pos, boolean isInput) {
				// The list quantity and the total are updated first, then the cart is matched to
				// the new quantity. Example: pressing minus on a card at 1 gives isDec true and
				// num 0, so the else branch finds the cart entry by CardId and removes it.
				list.get(pos).purCardNum = num;
				calculate();
				// A plus step that reaches 1, not typed in, means the card is not yet in the cart,
				// so the list object itself is added.
				if (!isDec && num == 1 && !isInput) { // +一次
					buyCardList.add(list.get(pos));
				} else {
					if (isInput == false) {
						// A plus or minus step updates only the first cart entry with the same
						// CardId, or removes it when num is 0.
						for (int i = 0; i < buyCardList.size(); i++) {
							if (buyCardList.get(i).CardId.equals(list.get(pos).CardId)) {
								if (num == 0) {
									buyCardList.remove(i);
									break;
								}
								buyCardList.get(i).purCardNum = num;
								break;
							}
						}
					} else {
						// A typed quantity may belong to a card not yet in the cart, so an
						// existing entry is updated or removed at 0, and a missing one is added.
						if (buyCardList.size() != 0) {
							boolean hasExist = false;
							for (int i = 0; i < buyCardList.size(); i++) {
								if (buyCardList.get(i).CardId.equals(list.get(pos).CardId)) {
									if (num == 0) {
										buyCardList.remove(i);
									} else {
										buyCardList.get(i).purCardNum = num;
									}
									hasExist = true;
									break;
								}
							}
							if (hasExist == false) {
								buyCardList.add(list.get(pos));
							}
						} else {
							buyCardList.add(list.get(pos));
						}
					}

				}
				// Refreshes the badge after every cart change.
				showShopNumber();

			}
		};
	}
	
	private void initPrint() {
		mPrinter = new Printer(mContext);
		// printerType 2 sets up the Bluetooth link; otherwise posType "02" sets up the iMachine
		// printer, and other types need no setup here.
		if (mPrinter.printerType == 2) {
			initBluePrint();
		}else {
			if ("02".equals(SysParm.getSystem("posType",""))) {
				initIMachinePrinter();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Cart total, recomputed from list by calculate, saleMemberCard and mHandler before it is
	 * used.
	 */
	double amt = 0;
	/**
	 * Set by the first checkPrinterAndPrint call so that a retried print does not multiply the
	 * cart counts a second time.
	 */
	private boolean cardPrintPrepared = false;

	/**
	 * Sums over the whole list, not the cart, using usableNum as the unit price. Each line and
	 * the sum are rounded to 2 places: 2 × "15.5" adds 31.0.
	 */
	public void calculate() {
		amt = 0;
		for (CardItem item : list) {
			amt += ExtFunc.round((item.purCardNum * ExtFunc.parseDouble(item.usableNum)), 2);
		}
		amt = ExtFunc.round(amt, 2);
		tvMoney.setText("¥ " + amt);
	}

	private void showShopNumber() {
		// The badge shows the sum of cart quantities, e.g. cart quantities 2 and 3 show "5", and
		// it is hidden when the cart is empty.
		int num = 0;
		if (buyCardList.size() > 0) {
			for (CardItem b : buyCardList) {
				num += b.purCardNum;
			}
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(String.valueOf(num));
		} else {
			tvNum.setVisibility(View.GONE);
		}
	}

	private void queryAllCard() {
		// Network work runs off the main thread; results go back to the UI only through handler.
		Thread queryThread = new Thread() {
			@Override
			public void run() {
				try {
					putProtocol();
					JSONObject allCardResponse = HttpHelper.RequestWithReturn(mContext,
							"client/clientmember/timescardstorage", param, handler);
					// A null response sends nothing from this thread, so the list stays as it was.
					if (allCardResponse == null) {
					} else {
						// A missing key or bad field throws JSONException, which is only printed,
						// so no message is sent and the progress bar stays up.
						JSONArray jsonArray = allCardResponse.getJSONArray("TimesCardStorages");
						// A new list is filled on this worker thread. list is refilled and the adapter
						// notified later, from the handler on the main thread.
						final List<CardItem> newList = new ArrayList<CardItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							CardItem item = new CardItem();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							item.CardName = jsonObject.getString("Name");
							item.ShopName = jsonObject.getString("ItemName");
							item.TotalNum = jsonObject.getString("StorageCount");
							item.usableNum = jsonObject.getString("SalePrice");
							item.CardId = jsonObject.getString("Id");
							// A ValidDate given as the text "null" shows the noValiditydate
							// string; otherwise only its first 10 characters are kept.
							if ("null".equals(jsonObject.getString("ValidDate"))) {
								item.validityDate = mContext.getString(R.string.noValiditydate);
							} else {
								item.validityDate = jsonObject.getString("ValidDate").toString().substring(0, 10);
							}
							newList.add(item);
						}

						// The finished list travels as msg.obj and replaces `list` on the main
						// thread.
						handler.sendMessage(handler.obtainMessage(QUERY_ALL_CARD_SUCCESSS, newList));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		queryThread.start();
	}

	private void putProtocol() throws JSONException {
		// Builds a fresh object with the four session fields only; callers add their own fields
		// after this call.
		param = new JSONObject();
		param.put("AppName", mUtil.AppName());
		param.put("PKV", mUtil.PKV());
		param.put("TenantCode", mUtil.RequestTenantCode());
		param.put("SessionKey", mUtil.RequestSessionKey());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case QUERY_ALL_CARD_SUCCESSS:
				ProgressBarUtil.dismissBar();
				// The list is replaced on the main thread, where the adapter reads it.
				list.clear();
				list.addAll((List<CardItem>) msg.obj);
				adapter.notifyDataSetChanged();
				try {
					// Blocks the main thread for 500 ms before checking whether any card was
					// returned; an empty result shows an alert instead of the list.
					Thread.sleep(500);
					if (list.size() == 0) {
						ShowAlertMessage.ShowAlertDialog(mContext,"很抱歉,没有次卡可以购买!");
						ProgressBarUtil.dismissBar();
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					
				break;

			// 1001 and 1002 carry alert text in msg.obj.
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar();
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
			case 1002:
				ProgressBarUtil.dismissBar();
				ShowAlertMessage.ShowAlertDialog(mContext, msg.obj.toString());
				break;
			// The ratio is recomputed from the current list. Example: a list total of 100 and a
			// paid Amount of 80 give 0.8.
			case BUY_CARD_SUCCESSS:{
				ProgressBarUtil.dismissBar();
				amt = 0;
				for (CardItem item : list) {
					amt += ExtFunc.round((item.purCardNum * ExtFunc.parseDouble(item.usableNum)), 2);
				}
				double discountValue = Amount / amt;
				checkPrinterAndPrint(discountValue);
			}
				
				break;
			
			// A finished print closes the screen with result 52, which the caller receives.
			case MESSAGE_PRINTER_SUCCESS:
				ProgressBarUtil.dismissBar();
				Toast.makeText(mContext, "打印成功", Toast.LENGTH_SHORT).show();
				setResult(52);
				finish();
				
				break;
			case MESSAGE_PRINTER_FAILED: {
				ProgressBarUtil.dismissBar();
				String messageTip1 = mContext.getString(R.string.pospay_Message1008);
				String messageTip2 = mContext.getString(R.string.posmain_Message0020);
				// A missing error text, or the text "null", is shown as empty between the two
				// fixed message lines.
				String obj = msg.obj == null ? "" : msg.obj.toString();
				if (obj.equalsIgnoreCase("null")) {
					obj = "";
				}
				String message = messageTip1 + "\r\n" + obj + "\r\n" + messageTip2;
				String cancel = mContext.getString(R.string.posmain_Message0021);
				String print = mContext.getString(R.string.posmain_Message0022);
				// The print button retries with a freshly computed ratio; cancel closes with
				// result 52 without printing.
				final MessageDialog messageDialog = new MessageDialog(mContext, message, print, cancel,0);
				messageDialog.listenner = new MessageDialog.DialogLiatenner() {

					@Override
					public void sure() {
						// cardPrintPrepared is already true here, so the retry prints the cart as
						// it was prepared the first time.
						amt = 0;
						for (CardItem item : list) {
							amt += ExtFunc.round((item.purCardNum * ExtFunc.parseDouble(item.usableNum)), 2);
						}
						double discountValue = Amount / amt;
						checkPrinterAndPrint(discountValue);
					}

					@Override
					public void cancel() {
						setResult(52);
						finish();
					}
				};
				messageDialog.show();
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs after a sale succeeds or a print is retried. When "card_param" is missing or "0",
	 * nothing is printed and the screen closes with result 52. Otherwise each cart entry's fields
	 * are overwritten before printing. salePrice becomes discountValue times the per-card price.
	 * TotalNum and usableNum both become TotalNum times the quantity: "10" times 2 gives "20.0". A
	 * second call leaves the values already overwritten as they are.
	 */
	private void checkPrinterAndPrint(double discountValue) {
		// The default "0" means that without this setting no receipt is printed.
		String cardParam = SysParm.getSystem("card_param", "0");
		if ("0".equals(cardParam)) {
			setResult(52);
			finish();
			return;
		}
		int printerType = mPrinter.printerType;
		final String pos = SysParm.getSystem("posType", "0");
		// printerType 0 shows no bar, since that type can end without printing below.
		if (printerType != 0 ) {
			ProgressBarUtil.showBar(mContext, "正在打印，请稍候...");
		}
		String salePrice = "";
		Double tmp,tmpsalePrice;
		// The earlier flag value is kept before the flag is set, so only the first call enters the
		// loop body.
		final boolean prepared = cardPrintPrepared;
		cardPrintPrepared = true;
		for (CardItem c : buyCardList) {
			if (prepared) {
				break;
			}
			try {
				// A count or price that fails to parse becomes count 0 and price 1.0, so salePrice
				// equals discountValue and the counts become "0.0".
				tmp = Double.valueOf(c.TotalNum);
				tmpsalePrice = Double.valueOf(c.usableNum);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				tmp = 0.0;
				tmpsalePrice = 1.0;
			}
			c.salePrice = discountValue*tmpsalePrice;
			tmp = tmp * c.purCardNum;
			salePrice = String.valueOf(tmp);
			c.TotalNum = salePrice;
			c.usableNum = salePrice;
		}
		
		// posType picks the printer, and each branch reports back through mHandler.
		if (pos.equals("900")) {
			NewLanPrint();
		} else if (pos.equals("500")) {
			JLPrint();
		} else if (pos.equals("80")) {
			LKLPrint();
		} else if (pos.equals("300")) {
			BoxPrint();
		} else if (pos.equals("8610")) {
			ObamaPrint();
		} else if (pos.equals("02")) {
			iMachinePrint();
		} else if (pos.equals(ApplicationExt.WISENET5)) {
			wisenet5Print();
		} else {
			// An R330 uses the AIDL printer unless pref's isAidlPrintOpened is other than "on",
			// with "on" as the default; the return skips the generic printer.
			if (pos.equals(ApplicationExt.R330)) {
				String isAidlPrintOpenedStr = pref.getShare().getString(SharedPreUtil.isAidlPrintOpened, "on");
				if ("on".equals(isAidlPrintOpenedStr)) {
					R330Print();
					return;
				}
			}
		
			// With no printer type the sale ends without a receipt; otherwise the generic Printer
			// prints on a worker thread over blueComm.
			if (printerType == 0) {
				setResult(52);
				finish();
			} else {
				Thread thread = new Thread() {

					@Override
					public void run() {
						Message msg = mHandler.obtainMessage();
						StringBuilder errMessage = new StringBuilder();
						// errMessage is what the failure dialog shows between its two fixed lines.
						boolean rtn = mPrinter.printCardBuy(mContext, blueComm, buyCardList, Constant.OperatorCode,
								memberCode, paymentName, errMessage, true);
						if (rtn == true) {
							msg.what = MESSAGE_PRINTER_SUCCESS;
						} else {
							msg.what = MESSAGE_PRINTER_FAILED;
							msg.obj = errMessage.toString();
						}
						mHandler.sendMessage(msg);
					}

				};
				thread.start();
			}
		}
	}

	private void NewLanPrint() {
		// When the status text contains 缺纸 (out of paper), a dialog offers a retry that calls this
		// method again, while cancel reports success and so closes the screen.
		final NewLandPrinter print = new NewLandPrinter(mContext);
		print.myInitPrint();
		if (print.getStatus().contains("缺纸")) {
			MessageDialog msg = new MessageDialog(mContext, "打印机缺纸", "重试打印", "取消打印", 0);
			msg.listenner = new MessageDialog.DialogLiatenner() {

				@Override
				public void sure() {
					NewLanPrint();
				}

				@Override
				public void cancel() {
					Message msg = mHandler.obtainMessage();
					msg.what = MESSAGE_PRINTER_SUCCESS;
					mHandler.sendMessage(msg);
				}
			};
			msg.show();
		} else {
			ProgressBarUtil.showBar(mContext, "正在打印");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						print.printCardBuy(buyCardList, Constant.OperatorCode,
								memberCode, paymentName, true);
						Message msg = mHandler.obtainMessage();
						msg.what = MESSAGE_PRINTER_SUCCESS;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = mHandler.obtainMessage();
						msg.what = MESSAGE_PRINTER_FAILED;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * Creates and drives the printer on a worker thread, and any exception becomes a failure
	 * message.
	 */
	private void JLPrint() {
		ProgressBarUtil.showBar(mContext, "正在打印,请稍等");
		new Thread(new Runnable() {

			@Override
			public void run() {
				JLPrinter print = new JLPrinter(mContext);
				try {
					print.printCardBuy(buyCardList, Constant.OperatorCode, memberCode, paymentName, true);
					Message msg = mHandler.obtainMessage();
					msg.what = MESSAGE_PRINTER_SUCCESS;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = MESSAGE_PRINTER_FAILED;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Prints on the calling thread, the main thread here, and posts the outcome to mHandler.
	 */
	private void LKLPrint() {
		LklPrinter print = LklPrinter.getInstance(mContext);
		try {
			print.printCardBuy(buyCardList, Constant.OperatorCode, memberCode, paymentName, true);
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same pattern as LKLPrint: prints on the calling thread and reports through mHandler.
	 */
	private void BoxPrint() {
		BoxPrinter print = new BoxPrinter(mContext);
		try {
			print.printCardBuy(buyCardList, Constant.OperatorCode, memberCode, paymentName, true);
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same pattern as LKLPrint, with the printer created anew for each print.
	 */
	private void ObamaPrint() {
		ObamaPrinter print = new ObamaPrinter(mContext);
		try {
			print.printCardBuy(buyCardList, Constant.OperatorCode, memberCode, paymentName, true);
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_SUCCESS;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			mHandler.sendMessage(msg);
		}
	}

	private void wisenet5Print() {
		// Without the lattice printer, a toast is shown and the print is reported as failed.
		if (latticePrinter == null) {
			Toast.makeText(mContext, "尚未初始化点阵打印sdk，请稍后再试", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(MESSAGE_PRINTER_FAILED);
		}else {
			ProgressBarUtil.showBar(mContext, "正在打印,请稍等");
			new Thread(new Runnable() {

				@Override
				public void run() {
					WANPosPrinter print = new WANPosPrinter(mContext);
					print.setLatticePrinter(latticePrinter);
					try {
						print.printCardBuy(buyCardList, Constant.OperatorCode,
								memberCode, paymentName, true);
						Message msg = mHandler.obtainMessage();
						msg.what = MESSAGE_PRINTER_SUCCESS;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = mHandler.obtainMessage();
						msg.what = MESSAGE_PRINTER_FAILED;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	private void R330Print() {
		// The field changes only while the service is connected; otherwise any earlier value is
		// used, and a null value reports failure.
		if (aidlprinterRzClas.isConnected()) {
			RzAidlprinter = aidlprinterRzClas.getRzAidlprinter();
		}
		if (RzAidlprinter == null) {
			Toast.makeText(mContext, "aidl连接失败，未能打印", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(MESSAGE_PRINTER_FAILED);
		} else {
			ProgressBarUtil.showBar(mContext, "正在打印,请稍等");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						aidlprinterRzClas.printCardBuy(buyCardList, Constant.OperatorCode,
								memberCode, paymentName, true);
						Message msg = mHandler.obtainMessage();
						msg.what = MESSAGE_PRINTER_SUCCESS;
						mHandler.sendMessage(msg);
						
					} catch (Exception e) {
						Message msg = mHandler.obtainMessage();
						msg.what = MESSAGE_PRINTER_FAILED;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	private void iMachinePrint() {
		try {
			// When getRtPrinter() is null, nothing is printed and the print is reported as failed.
			if (iMachinePrinter.getRtPrinter() != null) {
				iMachinePrinter.printCardBuy(buyCardList, Constant.OperatorCode, memberCode, paymentName, true);
				Message msg = mHandler.obtainMessage();
				msg.what = MESSAGE_PRINTER_SUCCESS;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(MESSAGE_PRINTER_FAILED);
			}

		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_PRINTER_FAILED;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends one sale request per cart entry with amount = quantity × price × discount ratio.
	 * Example: a list total of 100, a paid Amount of 80 and an entry of 2 × 50 give Amount 80. The
	 * first null response stops the loop without a success message, and an Amount of 0 or less
	 * posts error 1002 instead.
	 */
	private void saleMemberCard(final String paymentId) {
		Thread saleThread = new Thread() {
			@Override
			public void run() {
				try {
					amt = 0;
					for (CardItem item : list) {
						amt += ExtFunc.round((item.purCardNum * ExtFunc.parseDouble(item.usableNum)), 2);
					}
					double discountValue = Amount / amt;

					if (Amount > 0) {
						for (int i = 0; i < buyCardList.size(); i++) {
							String cardId = buyCardList.get(i).CardId;
							// The memo is stored on each cart entry as well as sent, so the
							// receipt printers can read it.
							buyCardList.get(i).memo = MemberSavingMemo;
							int purCardNum = buyCardList.get(i).purCardNum;
							double money = buyCardList.get(i).purCardNum
									* ExtFunc.parseDouble(buyCardList.get(i).usableNum) * discountValue;

							putProtocol();
							param.put("MemberId", ExtFunc.ParseLong(memberId));
							param.put("TimesCardStorageId", cardId);
							param.put("Qty", purCardNum);
							param.put("PaymentId", paymentId);
							// 此处是计算真实支付的金额
							param.put("Amount", money);
							param.put("Memo", MemberSavingMemo);
							JSONObject membeCardResponse = HttpHelper.RequestWithReturn(mContext, "client/clientmember/timescardsale", param, mHandler);
							if (membeCardResponse == null) {
								return;
							}
						}
						// 发送消息通知购买成功
						mHandler.sendEmptyMessage(0xff);
					} else {
						Message msg = new Message();
						msg.obj = "付款金额不能为0";
						msg.what = 1002;
						mHandler.sendMessage(msg);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		saleThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The discount and pay screens both use request code 10. PayActivity.RESULT_PAID from either carries
		// the payment id, name, paid amount and memo.
		if (requestCode == 10 && resultCode == PayActivity.RESULT_PAID) {
			// data is read without a null check, so a paid result must carry an Intent.
			String paymentId = data.getStringExtra("paymentid");
			paymentName = data.getStringExtra("paymentName");
			Amount = data.getDoubleExtra("Amount", 0);
			MemberSavingMemo = data.getStringExtra("MemberSavingMemo");
			ProgressBarUtil.showBar(mContext, "请稍等");
			saleMemberCard(paymentId);
		}
		// A 52 from a child screen closes this screen as well and passes 52 up to its caller.
		if (resultCode == 52) {
			setResult(52);
			finish();
		}

	}

}
