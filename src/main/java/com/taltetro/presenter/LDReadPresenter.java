/*
 * Reads a Mifare S50/S70 contactless card through the RF reader and reports the result as text to
 * a ReadView. Control flows from searchCard to the search listener, which records the card type
 * and calls activeCard. Activation then stores the driver, authenticates block 8, reads it, and
 * decodes the bytes. driverName and driver are shared between these steps, so auth and read fail
 * until a card has been activated. bindDeviceService and unbindDeviceService log in to and out of
 * the device service.
 */
package com.taltetro.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.card.MifareDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.taltetro.cloud.pos.util.CloudUtil;

public class LDReadPresenter{
    interface RFCard{
        String DRIVER_NAME_S50 = "S50";
        String DRIVER_NAME_S70 = "S70";
        String DRIVER_NAME_PRO = "PRO";
        String DRIVER_NAME_CPU = "CPU";

        String DEVICE_INNER = "inner";
        String DEVICE_EXTERNAL = "external";
    }

    interface BaseError{
        int SUCCESS = 0x00;
        int FAIL = 0xFF;
    }
    private ReadView readView;
    
    private RFCardReader reader;

	private String driverName;

	private String deviceName;

	private boolean isDeviceServiceLogined = false;

	private MifareDriver driver;

	/**
	 * Together with section, this selects block 0 + 2 * 4 = 8, which both auth and read use.
	 */
	private final int Block = 0;

	private final int section = 2;

    public LDReadPresenter(ReadView readView) {
        this.reader = RFCardReader.getInstance();
        this.readView = readView;
    }

    /**
     * 寻卡
     */
    public void searchCard() {
        try {
        	reader.searchCard(searchListener);
		} catch (RequestException e) {
			e.printStackTrace();
			readView.fail("search card error");
		}
    }
 
    /**
	 * 激活
	 */
	private void activeCard() {
		try {
		// driverName stays null until the search listener has reported a card.
		if (driverName == null) {
			readView.fail("you need searchCard first");
			return;
		}
		// Only S50 and S70 cards pass this check, and the MifareDriver cast in onCardActivate
		// relies on it.
		if (!RFCard.DRIVER_NAME_S50.equals(driverName) && !RFCard.DRIVER_NAME_S70.equals(driverName)) {
			readView.fail("this card is not s50 or s70, not support");
			return;
		}
		reader.activate(driverName, new RFCardReader.OnActiveListener() {
				@Override
				public void onCardActivate(RFDriver rfDriver) {
					driver = (MifareDriver)rfDriver;
					int ret = auth();
					if (ret == BaseError.SUCCESS){
						BytesBuffer buff = new BytesBuffer();
						ret = read(buff);
						if (ret == BaseError.SUCCESS){
							StringBuffer s = new StringBuffer("");
							int i = 0;
							byte[] o = buff.getData();
							// Decoding stops at the first zero byte or at the end of the data.
							// Each byte minus 48 is appended as a decimal number, so the bytes 49
							// and 50 give "12". A byte of 65 gives "17", and a byte below 48 gives
							// a negative number.
							while(i< o.length && o[i] != '\000'){
								s.append(""+(o[i]-48));
								i++;
							}
							// The result is empty when the block's first byte is zero.
							if(s.toString().equals("")){
								readView.success("卡内容为空，请先发卡");
							}else{
								readView.success(s.toString());
							}
						}else{
							readView.fail("读卡失败");
						}
					}else{
						readView.fail("验证失败");
					}
				}

				@Override
				public void onActivateError(int errCode) {
					readView.fail("activate error, error = " + errCode);
				}

				@Override
				public void onUnsupport(String s) {
					readView.fail("unsupport driverName = " + s);
				}

				@Override
				public void onCrash() {
				}
			});
		} catch (RequestException e) {
			e.printStackTrace();
			readView.fail("activate error");
		}
	}
 
 
        /**
         * Card search callback. On success it maps the card type and then activates the card. On
         * failure it reports to the view. On a crash it only logs.
         */
        private RFCardReader.OnSearchListener searchListener = 
			new RFCardReader.OnSearchListener() {
            @Override
            public void onCardPass(int i) {
                setDriverName(i);
                activeCard();
            }

            @Override
            public void onFail(int i) {
                readView.fail("未寻到卡");
            }

            @Override
            public void onCrash() {
            	Log.i("d","");
            }
        };
        /**
	 * 验证密码
	 */
	public int auth() {
        //默认密码
        byte[] password={(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
       
        //从后台获取密码
        CloudUtil cloud = new CloudUtil();
        String pwd = cloud.GetUserData("RFRWPASS"); 
        
        //判断从后台获取的密码是否合法
        if(!TextUtils.isEmpty(pwd) && pwd.length() == 12){
        	password = new byte[6];
            
        	int temp = 0;
        	try {
        	for (int i = 0; i < password.length; i++) {
        		// The end index temp + 2 takes one hex pair starting at temp.
        		password[i] = (byte)Integer.parseInt(pwd.substring(temp, temp+1+1), 16);
        		temp+=2;
            }
        	} catch (NumberFormatException e) {
        		e.printStackTrace();
        		// Malformed hex aborts before any authentication and does not tell the view.
        		return BaseError.FAIL;
        	}
        }
        int ret = BaseError.FAIL;
		if (driver == null) {
			readView.fail("please power card first");
		} else {
			try {
				ret = driver.authBlock(Block + section * 4,
						1, password);
			} catch (RequestException e) {
				// A RequestException leaves ret at FAIL.
				e.printStackTrace();
			}
		}
        return ret;
    }
	/**
	 * 读卡
	 */
	public int read(BytesBuffer buffer) {
		int ret = BaseError.FAIL;
		if (driver == null) {
			readView.fail("please power card first");
		} else {
			BytesBuffer tmpBuff = new BytesBuffer();
			try {
				ret = driver.readBlock(Block + section * 4, tmpBuff);
				if (ret == BaseError.SUCCESS) {
					// A null buffer yields FAIL even when the block was read successfully.
					if (buffer == null) {
						ret = BaseError.FAIL;
					} else {
						buffer.setData(tmpBuff.getData());
					}
				}
			} catch (RequestException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private void setDriverName(int typeA) {
		// Type codes 0 and 3 map to S50, 1 and 4 to S70, and 5 to CPU. Code 2 and every unlisted
		// code map to PRO, which activeCard rejects.
		switch (typeA) {
			case 0:
			case 3:
				driverName = RFCard.DRIVER_NAME_S50;
				break;
			case 1:
			case 4:
				driverName = RFCard.DRIVER_NAME_S70;
				break;
			case 2:
				driverName = RFCard.DRIVER_NAME_PRO;
				break;
			case 5:
				driverName = RFCard.DRIVER_NAME_CPU;
				break;
			default:
				driverName = RFCard.DRIVER_NAME_PRO;
		}
	}


	public void bindDeviceService(Activity context) {
		try {
			// The flag becomes true only if login returns without throwing. Each exception is only
			// printed.
			isDeviceServiceLogined = false;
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
 
	public void unbindDeviceService() {
		// Logs out of the device service and clears the login flag.
		DeviceService.logout();
		isDeviceServiceLogined = false;
	}

 
}
