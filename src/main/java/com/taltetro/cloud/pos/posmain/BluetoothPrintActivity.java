/*
 * Base activity that sets up the printers its subclasses print with. On create it opens a lattice
 * printer, but only when the stored "posType" equals ApplicationExt.WISENET5. The Bluetooth path
 * reads a saved printer address, reports adapter or device problems as toasts through
 * mBluetoothPrinterHandler, and starts a BluetoothCommunication. The serial path in
 * initIMachinePrinter builds an RTPrinter and registers this activity as a PrinterObserver. It
 * then connects and powers the printer, and printerObserverCallback attaches or detaches the
 * printer on iMachinePrinter as the connection state changes. onDestroy stops the Bluetooth
 * session and unregisters the observer.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.rt.printerlibrary.bean.SerialPortConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.factory.connect.PIFactory;
import com.rt.printerlibrary.factory.connect.SerailPortFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.factory.printer.ThermalPrinterFactory;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.utils.PrinterPowerUtil;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.helper.view.BaseActivity;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.print.BluetoothCommunication;
import com.taltetro.tdhelper.print.IMachinePrinter;

public class BluetoothPrintActivity extends BaseActivity implements PrinterObserver {

    /**
     * Null until the first Bluetooth connection attempt. A new instance replaces it each time a
     * reconnect is started.
     */
    protected BluetoothCommunication blueComm;
    /**
     * Created in initIMachinePrinter. It receives rtPrinter when the serial printer reports
     * connected, and null when it reports disconnected.
     */
    protected IMachinePrinter iMachinePrinter;
    /**
     * Stays null unless posType is WISENET5 and opening the lattice printer succeeded.
     */
    public LatticePrinter latticePrinter;
    private RTPrinter rtPrinter=null;
    private PrinterFactory printerFactory;
    private PrinterPowerUtil printerPowerUtil;
    /**
     * Holds the default SerialPortConfigBean, and doConnect casts it back to that type.
     */
    private Object configObj;
    private Context context;

    @SuppressLint("HandlerLeak")
    private Handler mBluetoothPrinterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 状态变化
                    switch (msg.arg1) {
                    }
                    break;
                case 3: // 提示信息
                    Toast.makeText(BluetoothPrintActivity.this, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // An exception while opening the lattice printer is only printed, which leaves
        // latticePrinter null.
        if(ApplicationExt.WISENET5.equals(SysParm.getSystem("posType",""))){
            try {
                latticePrinter = WeiposImpl.as().openLatticePrinter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (blueComm != null)
            blueComm.stop();
        // Unregisters this observer whether or not initIMachinePrinter ever added it.
        PrinterObserverManager.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * 蓝牙打印机初始化
     */
    protected void initBluePrint() {
        // Starts a connection only when there is no session or its state is STATE_NONE, so a
        // session that is still connecting is left alone.
        if (blueComm == null || blueComm.getState() == BluetoothCommunication.STATE_NONE)
            connectBluetoothPrinterHandler();
    }

    /**
     * 连接蓝牙打印机
     */
    public boolean connectBluetoothPrinterHandler() {
        // Returns false only when an exception is caught. An empty address, an existing connection
        // or a toast-only outcome all return true, so true does not mean the printer is connected.
        boolean retConnect = true;

        try {
            String blueDress = SysParm.getSystem("BluePrinterAddress", "");
            // With no saved address nothing is attempted.
            if (blueDress.length() != 0) {
                // An existing session in STATE_CONNECTED is reused; any other state builds a new
                // session.
                if (blueComm == null || blueComm.getState() != BluetoothCommunication.STATE_CONNECTED) { // 没设备或未连接,重连
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        Message msg = mBluetoothPrinterHandler.obtainMessage(3);
                        Bundle bundle = new Bundle();
                        bundle.putString("toast", getString(R.string.posmain_Message0015));
                        msg.setData(bundle);
                        mBluetoothPrinterHandler.sendMessage(msg);
                    } else if (!mBluetoothAdapter.isEnabled()) {
                        Message msg = mBluetoothPrinterHandler.obtainMessage(3);
                        Bundle bundle = new Bundle();
                        bundle.putString("toast", getString(R.string.posmain_Message0016));
                        msg.setData(bundle);
                        mBluetoothPrinterHandler.sendMessage(msg);
                    } else {
                        // Android's getRemoteDevice throws IllegalArgumentException for a
                        // malformed address, which the catch below turns into a false result.
                        BluetoothDevice con_dev = mBluetoothAdapter.getRemoteDevice(blueDress);
                        if (con_dev == null) {
                            Message msg = mBluetoothPrinterHandler.obtainMessage(3);
                            Bundle bundle = new Bundle();
                            bundle.putString("toast", getString(R.string.posmain_Message0019));
                            msg.setData(bundle);
                            mBluetoothPrinterHandler.sendMessage(msg);
                        } else {
                            // The new session is given the activity handler, so its toasts arrive
                            // through mBluetoothPrinterHandler.
                            blueComm = new BluetoothCommunication(this, mBluetoothPrinterHandler);
                            blueComm.setmDevice(con_dev);
                            blueComm.startConnect();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            retConnect = false;
            Log.v("ConnectBluetoothPrinter", "连接蓝牙打印机失败");
            ex.printStackTrace();
        }

        return retConnect;
    }


    /**
     * The order matters: rtPrinter and iMachinePrinter are both assigned before doConnect, because
     * the observer callback uses both of them once a connection state is reported.
     */
    protected void initIMachinePrinter() {

        configObj = new SerialPortConfigBean().getDefaultConfig();
        printerPowerUtil = new PrinterPowerUtil(this);
        printerFactory = new ThermalPrinterFactory();

        rtPrinter = printerFactory.create();
        PrinterObserverManager.getInstance().add(this);

        iMachinePrinter = new IMachinePrinter(context);

        doConnect();
    }

    private void doConnect() {
        // Connects over the serial port first and switches printer power on afterwards.
        connectSerialPort((SerialPortConfigBean) configObj);

        printerPowerUtil.setPrinterPower(true);

    }

    /**
     * Wraps the config in a serial PrinterInterface and attaches it to rtPrinter before
     * connecting. A connect failure is only printed and does not reach the caller.
     */
    private void connectSerialPort(SerialPortConfigBean serialPortConfigBean) {
        PIFactory piFactory = new SerailPortFactory();

        PrinterInterface printerInterface = piFactory.create();
        printerInterface.setConfigObject(serialPortConfigBean);
        rtPrinter.setPrinterInterface(printerInterface);
        try {
            rtPrinter.connect(serialPortConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 断开打印机连接
     */
    protected  void disconnectPrint(){
        // Disconnects only when a printer interface has been attached. Power is switched off only
        // if initIMachinePrinter created printerPowerUtil.
        if (rtPrinter != null && rtPrinter.getPrinterInterface() != null) {
            rtPrinter.disConnect();
        }
        if (printerPowerUtil != null) {
            printerPowerUtil.setPrinterPower(false);
        }

    }


    @Override
    public void printerObserverCallback(final PrinterInterface printerInterface, int state) {
        // Copies the state so the Runnable can read it. The Runnable runs on the UI thread, so
        // iMachinePrinter is changed there: state 0 detaches the printer, state 1 reattaches the
        // reported interface and hands rtPrinter over, and any other state is ignored.
        final int sta = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (sta) {
                    case 0: // 断开
                        iMachinePrinter.setPrinter(null);

                        break;
                    case 1: // 已连接
                        rtPrinter.setPrinterInterface(printerInterface);
                        iMachinePrinter.setPrinter(rtPrinter);

                        break;
                    default:
                        break;
                }
            }
        });
    }
}
