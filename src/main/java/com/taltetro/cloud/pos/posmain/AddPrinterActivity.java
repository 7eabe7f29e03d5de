/*
 * Lets the user set up a receipt printer as network or Bluetooth, print a sample receipt to it,
 * and store it as a MyPrinter record plus system parameters. Two drop-down menus set tPos (type)
 * and uPos (use). Choosing Bluetooth opens the system Bluetooth settings; on returning, onResume
 * rebuilds the BluetoothCommunication, connects to the last paired entry and copies that entry
 * into the address field. The test print builds a fixed bill on a worker thread and reports back
 * through two main-thread handlers. Saving refuses a second record of the same type, then finishes
 * with result code 2.
 */
package com.taltetro.cloud.pos.posmain;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.helper.view.MessageDialog;
import com.taltetro.helper.view.ShowAlertMessage;
import com.taltetro.helper.view.SpinnerMoreFuncMenu;
import com.taltetro.tdhelper.BillInfo;
import com.taltetro.tdhelper.Item;
import com.taltetro.tdhelper.MyPrinter;
import com.taltetro.tdhelper.PayFlow;
import com.taltetro.tdhelper.R;
import com.taltetro.tdhelper.SysParm;
import com.taltetro.tdhelper.enm.PosEnumPayFlag;
import com.taltetro.tdhelper.enm.PosEnumPayWay;
import com.taltetro.tdhelper.enm.PosEnumSellWay;
import com.taltetro.tdhelper.print.BluetoothCommunication;
import com.taltetro.tdhelper.print.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AddPrinterActivity extends BluetoothPrintActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * Shared by both drop-downs; picking an item dismisses the menu and sets this field back to
     * null.
     */
    SpinnerMoreFuncMenu menu;
    private TextView tvUse,tvType;
    private RelativeLayout rlPrinter,rlUse;
    private EditText etIp;
    Printer prn;
    /**
     * Recreated on every onResume and stopped before it is replaced and in onDestroy; saving and
     * test printing read the selected device from it.
     */
    private BluetoothCommunication blueComm = null;
    /**
     * tPos indexes the type list (0 network, 1 Bluetooth) and uPos the use list; both start at 0,
     * so saving without touching the menus stores a network printer with use 0.
     */
    private int tPos=0,uPos=0;
    private TextView t2;
    private int currentNum = 0;
    /**
     * Stays 0 until the first initBlueView call, then is 1 for the rest of the activity's life.
     */
    private int index = 0;
    /**
     * Paired device entries from the latest initBlueView call; the last one is connected and shown
     * in etIp.
     */
    private String[] items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addprint);
        setTColor(this,getResources().getColor(R.color.white_color));
        initView();
        initPrint();
    }

    private void initView() {
        mContext = this;
        findViewById(R.id.tvTest).setOnClickListener(this);
        findViewById(R.id.llSave).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        etIp = findViewById(R.id.etIP);
        tvUse = findViewById(R.id.tvUse);
        tvType = findViewById(R.id.tvType);
        rlPrinter = findViewById(R.id.rlPrinter);
        rlUse = findViewById(R.id.rlUse);
        t2 = findViewById(R.id.t2);
        // Menu positions are stored directly as tPos and uPos, so the order of these arrays fixes
        // the stored type and use codes.
        String[] use={"前台小票"};
        String[] type={"网络打印机","蓝牙打印机"};
        rlPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = AddPrinterActivity.this.findViewById(R.id.tvType);
                int width = t.getWidth();
                menu = new SpinnerMoreFuncMenu(mContext, type,
                        new SpinnerMoreFuncMenu.OnSelectItemListener() {
                            public void onSelectItem(String funcName, int pos) {
                                // Position 1 is Bluetooth: the settings screen opens so a device
                                // can be paired, and when the user comes back onResume makes the
                                // connection in initBlueView.
                                if(pos == 1){
                                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    startActivity(intent);
                                }
                                tPos=pos;
                                menu.dismiss();
                                menu = null;
                                tvType.setText(funcName);
                            }
                        });
                menu.setBackgroundDrawable(new ColorDrawable(0));
                // The popup is anchored to the clicked row, shifted sideways by the label width
                // minus ExtFunc.dip2px(mContext, 145) and 2 down.
                menu.showAsDropDown(v, width - ExtFunc.dip2px(mContext, 145), 2);
            }
        });
        rlUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView t = AddPrinterActivity.this.findViewById(R.id.tvUse);
                int width = t.getWidth();
                menu = new SpinnerMoreFuncMenu(mContext, use,
                        new SpinnerMoreFuncMenu.OnSelectItemListener() {
                            public void onSelectItem(String funcName, int pos) {
                                uPos=pos;
                                menu.dismiss();
                                menu = null;
                                tvUse.setText(funcName);
                            }
                        });
                menu.setBackgroundDrawable(new ColorDrawable(0));
                menu.showAsDropDown(v, width - ExtFunc.dip2px(mContext, 145), 2);
            }
        });
    }

    private void initPrint() {
    }

    @Override
    public void onClick(View v) {
        // Clicks that ButtonUtil reports as a fast double click are dropped, so a quick second tap
        // does not save twice or start two print threads.
        if (!ButtonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    this.onBackPressed();
                    break;
                case R.id.llSave:
                    savePrinter();
                    break;
                case R.id.tvTest:
                    // The test uses the currently selected type, so the type menu must be set
                    // before testing.
                    PrintTest(tPos);
                    break;
            }
        }
    }

    private void savePrinter() {
        // Any stored printer with the same type code blocks saving, so this screen keeps at most
        // one printer of each type.
        List<MyPrinter> list = MyPrinter.find(MyPrinter.class,"type= ?",""+tPos);
        if (list.size()>0){
            MessageDialog md = new MessageDialog(mContext, "此种用途的打印机已经选择过了,如需修改请在我的打印机里长按删除");
            md.show();
        }else {
        MyPrinter myPrinter = new MyPrinter();
        if (tPos==0){
            myPrinter.type=0;
            // A network printer needs an address typed in etIp; returning here saves nothing and
            // leaves the activity open.
            if (TextUtils.isEmpty(etIp.getText().toString())){
                ShowAlertMessage.ShowAlertDialog(mContext,"请先输入ip地址");
                return;
            }
            myPrinter.address=etIp.getText().toString().trim();
            myPrinter.use=uPos;
        }
        else if (tPos==1){
            myPrinter.type=1;
            // For Bluetooth the same field holds the paired entry copied in by initBlueView and is
            // stored as the name, while the address comes from the connected device.
            myPrinter.name=etIp.getText().toString().trim();
            // blueComm is set here because onResume creates it before any click can arrive.
            BluetoothDevice item = blueComm.getmDevice();
            if (item==null){
                ShowAlertMessage.ShowAlertDialog(mContext,"请先连接蓝牙设备");
                return;
            }else {
            myPrinter.address=item.getAddress();
            myPrinter.use=uPos;
            // The Bluetooth address goes to system parameters whatever the use value, unlike
            // UsePrinter and PrinterIp below.
            SysParm.setSystem("BluePrinterAddress",item.getAddress());
            }
        }
            // Only use 0 updates the active-printer parameters: UsePrinter becomes type+1, so
            // network gives 1 and Bluetooth gives 2; PrinterIp is set only for network.
            if (myPrinter.use==0){
                SysParm.setSystem("UsePrinter",""+(myPrinter.type+1));
                if (myPrinter.type==0){
                    SysParm.setSystem("PrinterIp",myPrinter.address);
                }
            }
        myPrinter.save();
            // Result code 2 goes back to the starting activity; the record is already saved by
            // this point.
            setResult(2);
        this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBlueView();
    }
    private void initBlueView() {
        t2.setText("设备");
        // The previous connection is stopped before a new BluetoothCommunication is built, so only
        // the new instance stays in use.
        if (blueComm != null)
            blueComm.stop();
        blueComm = new BluetoothCommunication(this, mHandler);
        items = blueComm.getMatchBluetooths();
        MyPrinter.find(MyPrinter.class,"type= ?",""+tPos);
        // first call only records the paired device count; later calls connect to the newest paired device
        if(index == 0){
                currentNum = items.length;
            index = 1;
        }else{
            // With no paired devices nothing changes and etIp keeps whatever was typed.
            if(items.length != 0){
                etIp.setText(items[items.length-1]);
                blueComm.setmDevice(items.length-1);
                blueComm.startConnect();
                currentNum = items.length;
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blueComm != null)
            blueComm.stop();
    }
    /**
     * Gets status from blueComm, which receives it in initBlueView, and from the print thread. It
     * is created on the main thread, so dialogs show from there. what 1 is taken and ignored; what
     * 2 shows its text, or a blank space when obj is null.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 提示信息
                    switch (msg.arg1) {

                    }
                    break;
                case 2: // 提示信息alert
                {
                    String str = (msg.obj == null) ? " " : msg.obj.toString();
                    MessageDialog md = new MessageDialog(AddPrinterActivity.this.mContext, str);
                    md.show();
                }
                break;
            }
        }

    };
    // 打印小票
    private void PrintTest(final int type) {
        // A new Printer is built for each test, and the worker thread reads it later through prn.
        prn = new Printer(mContext);
        if (type == 1) {
            BluetoothDevice item = blueComm.getmDevice();
            if (item == null) {
                ShowAlertMessage.ShowAlertDialog(mContext, "请先连接蓝牙设备");
                return;
            }
            prn.SetBluetoothTest(item.getAddress());
        }
        // This check holds for both types; for Bluetooth the field is normally filled by
        // initBlueView, but an empty field still stops the test.
        final String printerIp = etIp.getText().toString().trim();
        if (printerIp.equals("")) {
            ShowAlertMessage.ShowAlertDialog(mContext, "请先填写ip地址");
            return;
        }
        // Printing runs off the main thread; results reach the UI only through mHandler and han.
        final Thread thdPrint = new Thread() {
            @SuppressLint("NewApi")
            public void run() {
                boolean bReturn = false;
                StringBuilder errMessage = new StringBuilder();
                try {
                    BillInfo bill = new BillInfo();
                    ArrayList<Item> theArraySaleFlow = new ArrayList<>();
                    ArrayList<PayFlow> theArrayPayFlow = new ArrayList<>();
                    // Fixed sample bill; SaleMoney 40 equals the sum of the lines built by
                    // makeTestDate.
                    bill.BillNo = "0220000000026";
                    bill.SaleWay = PosEnumSellWay.SALE;
                    bill.SaleMoney = 40;
                    bill.OperatorCode = "1001";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    bill.OperDate = DateUtil.getLocalDateTime(simpleDateFormat);
                    AddPrinterActivity.this.makeTestDate(theArraySaleFlow,
                            theArrayPayFlow);

                    switch (type) {
                        case 0:
                            // The typed address is paired with port 9100, passed as a string.
                            prn.SetWifiTest(printerIp, "9100");
                            break;
                        case 1:
                            // state 3: connected
                            if (blueComm != null
                                    && blueComm.getState() == BluetoothCommunication.STATE_CONNECTED) {

                            } else {
                                // With no live connection the thread posts the string resource to
                                // mHandler as what 2 and ends without printing.
                                mHandler.sendMessage(mHandler.obtainMessage(
                                        2, getResources().getString(R.string.posmain_Message0019)));
                                return;
                            }
                            break;
                    }
                    // PrintBill fills errMessage on failure; its boolean result picks either the
                    // failure text with that detail or the success text.
                    bReturn = prn.PrintBill(mContext, blueComm,
                            bill.SaleMoney, false, false, bill,
                            theArraySaleFlow,theArrayPayFlow, errMessage);
                    if (!bReturn) {
                        Message msg = han.obtainMessage();
                        msg.what = 1;
                        msg.obj = "打印失败\n" + errMessage.toString();
                        han.sendMessage(msg);
                    }
                    else {
                        Message msg = han.obtainMessage();
                        msg.what = 1;
                        msg.obj = "打印成功";
                        han.sendMessage(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = han.obtainMessage();
                    // han ignores what, so success, failure and exception messages all show the
                    // same way in a dialog.
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    han.sendMessage(msg);
                }

            }
        };
        thdPrint.start();
    }

    /**
     * Built while the activity is constructed on the main thread, so messages posted from the
     * worker thread are shown from the main thread.
     */
    private Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final MessageDialog md = new MessageDialog(mContext,
                    (msg.obj == null) ? " " : msg.obj.toString());
            md.show();
        }
    };
    /**
     * Fills the two lists with five sale lines and one cash payment: 1.5×2=3, 1.5×2=3, 7.5×2=15,
     * 9×1=9 and 10×1=10 total 40, matching SaleMoney and PayAmt.
     */
    private void makeTestDate(ArrayList<Item> theArraySaleFlow,
                              ArrayList<PayFlow> theArrayPayFlow) {
        Item item = new Item();
        // 第一项商品
        item.ItemCode = "00000041";
        item.ItemName = "晨光签字笔";
        item.SalePrice = 1.5;
        item.SaleQty = 2.0;
        item.saleMoney = ExtFunc.round(
                item.SalePrice * item.SaleQty, 2);
        theArraySaleFlow.add(item);

        // 第二项商品
        item = new Item();
        item.ItemCode = "00000044";
        item.ItemName = "晨光GP-签字笔";
        item.SalePrice = 1.5;
        item.SaleQty = 2.0;
        item.saleMoney = ExtFunc.round(
                item.SalePrice * item.SaleQty, 2);
        theArraySaleFlow.add(item);

        item = new Item();
        item.ItemCode = "00020015";
        item.ItemName = "英雄302钢笔";
        item.SalePrice = 7.5;
        item.SaleQty = 2.0;
        item.saleMoney = ExtFunc.round(
                item.SalePrice * item.SaleQty, 2);
        theArraySaleFlow.add(item);

        item = new Item();
        item.ItemCode = "01000023";
        item.SaleQty = 1.0;
        item.ItemName = "白沙";
        item.SalePrice = 9.0;
        item.saleMoney = ExtFunc.round(
                item.SalePrice * item.SaleQty, 2);
        theArraySaleFlow.add(item);

        item = new Item();
        item.ItemCode = "6932468120232";
        item.SaleQty = 1.0;
        item.ItemName = "16K进销存明细账";
        item.SalePrice = 10.0;
        item.saleMoney = ExtFunc.round(
                item.SalePrice * item.SaleQty, 2);
        theArraySaleFlow.add(item);

        PayFlow itemPayFlow = new PayFlow();
        // PayFlag stores the enum ordinal while PaymentCode uses getValue(), so reordering
        // PosEnumPayFlag changes the stored flag.
        itemPayFlow.PayFlag = PosEnumPayFlag.Pay.ordinal();
        itemPayFlow.PaymentCode = PosEnumPayWay.Cash.getValue();
        itemPayFlow.PaymentName = "现金";
        itemPayFlow.PayAmt = 40.0;
        itemPayFlow.CurrencyRate = 1.0;
        theArrayPayFlow.add(itemPayFlow);
    }

}
