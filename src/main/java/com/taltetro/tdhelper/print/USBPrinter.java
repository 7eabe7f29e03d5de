/*
 * Drives a USB printer found by vendor and product ID through Android's USB host API. Construction
 * or ConnectPrinter scans the attached devices, takes the first interface, picks its bulk
 * endpoints, and then either opens the device at once or asks the user for permission. When
 * permission has to be asked for, mUsbReceiver finishes the open once the grant arrives.
 * usbDevice, usbInterface, the endpoints and usbDeviceConnection are shared fields that these
 * steps fill in that order. SendData can write to the bulk OUT endpoint only after openDevice has
 * stored a connection. usbPrintLabel builds a label command text and hands it to printString.
 */
package com.taltetro.tdhelper.print;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.taltetro.cloud.pos.util.SissLog;
import com.taltetro.tdhelper.SysParm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("NewApi")
public class USBPrinter extends PrintFunc {

    private String TAG = "USBPrinter";

    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbDeviceConnection;

    /**
     * Bulk endpoints recorded by assignEndpoint; if the interface has several bulk endpoints in
     * one direction, the last one scanned is kept.
     */
    private UsbEndpoint epBulkOut, epBulkIn;

    private UsbInterface usbInterface;

    private Context context;

    /**
     * Message codes posted to handler: permission is held or was granted, or no attached device
     * matched the IDs.
     */
    public final static int MESSAGE_GET_PERMISSION = 1001;

    public final static int MESSAGE_CAN_NOT_FIND_DEVICE = 1002;

    private Handler handler;

    private int vendorID;
    private int productID;

    private boolean hasPermission = false;

    /**
     * Action of the broadcast that the permission PendingIntent sends back; mUsbReceiver only
     * reacts to intents carrying it.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Set by requestPermission when it has to ask the user, so that on a grant the receiver opens
     * the device instead of messaging the handler; it is cleared after that open.
     */
    public boolean isNeedOpenDevice = false;

    /**
     * Runs the whole connect sequence at once: find the device, take interface 0, pick the
     * endpoints, then open the device or ask for permission. If no matching device is attached,
     * usbInterface stays null and nothing is opened or requested.
     */
    public USBPrinter(Context ctx, int productID, int vendorID) {
        super(ctx);

        usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);

        this.vendorID = vendorID;
        this.productID = productID;
        this.context = ctx;

        enumerateDevice(usbManager);
        getDeviceInterface();

        if (usbInterface != null) {
            assignEndpoint(usbInterface);
            requestPermission();
        }
    }

    /**
     * usbInterface is only set by getDeviceInterface, which this constructor never calls, so the
     * block below is skipped. Callers get the permission result through getPermission and the
     * handler instead.
     */
    public USBPrinter(Context ctx, int productID, int vendorID, Handler handler) {
        super(ctx);

        usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);

        this.context = ctx;
        this.handler = handler;
        this.vendorID = vendorID;
        this.productID = productID;

        enumerateDevice(usbManager);

        if (usbInterface != null) {
            assignEndpoint(usbInterface);

            requestPermission();
        }
    }

    /**
     * Entry point for the handler-based flow. It posts MESSAGE_CAN_NOT_FIND_DEVICE when no device
     * matched and MESSAGE_GET_PERMISSION when permission is already held. Otherwise it asks the
     * user, and the answer arrives in mUsbReceiver.
     */
    public void getPermission() {
        this.initPermission();
    }

    private void initPermission() {
        if (null == usbDevice) {
            handler.sendEmptyMessage(MESSAGE_CAN_NOT_FIND_DEVICE);
            return;
        }
        // isNeedOpenDevice is not set on this path, so a later grant normally reaches the handler
        // as MESSAGE_GET_PERMISSION rather than opening the device.
        if (!usbManager.hasPermission(usbDevice)) {
            // 没有权限询问用户是否授予权限
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

            // The receiver is registered before the request so the reply broadcast has a listener;
            // it unregisters itself after a denial or a grant that carries a device.
            context.registerReceiver(mUsbReceiver, filter);
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        } else {
            handler.sendEmptyMessage(MESSAGE_GET_PERMISSION);
        }
    }

    /**
     * Asks UsbManager on every call rather than caching the answer; returns false when no matching
     * device was found.
     */
    public boolean ishavePermission() {
        if (null != usbDevice)
            return usbManager.hasPermission(usbDevice);
        else
            return false;
    }

    /**
     * After a grant, the device is opened when requestPermission set isNeedOpenDevice. Otherwise
     * the handler is told once and then cleared, so a later grant posts nothing. The receiver is
     * unregistered after a grant that carries a device and after a denial.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    // This local shadows the field; only its null check is used here, while
                    // openDevice works on the usbDevice and usbInterface fields.
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            if (isNeedOpenDevice) {
                                openDevice(usbInterface);
                                isNeedOpenDevice = false;
                            } else if (null != handler) {
                                handler.sendEmptyMessage(MESSAGE_GET_PERMISSION);
                                handler = null;
                            }

                            context.unregisterReceiver(mUsbReceiver);
                        }
                    } else {
                        SissLog.Log(TAG + "permission denied for device " + usbDevice);
                        context.unregisterReceiver(mUsbReceiver);
                    }
                }
            }
        }
    };

    /**
     * Scans every attached device and keeps the one whose vendor and product IDs both match. If
     * several match, the last one in the map's iteration order wins. If none match, usbDevice
     * keeps its previous value, which is null on the first call.
     */
    private void enumerateDevice(UsbManager mUsbManager) {
        if (mUsbManager == null) {
            SissLog.Log("创建UsbManager失败，请重新启动应用！");
        } else {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            if (!deviceList.isEmpty()) { // deviceList不为空
                System.out.println("deviceList is not null!");
                // 查找与指定的VID、PID匹配的设备
                Iterator<UsbDevice> deviceIterator = deviceList.values()
                        .iterator();
                int mproductID, mvendorID;
                while (deviceIterator.hasNext()) {
                    UsbDevice device = deviceIterator.next();

                    mvendorID = device.getVendorId();

                    mproductID = device.getProductId();

                    if (productID == mproductID && vendorID == mvendorID) {
                        usbDevice = device;
                        SissLog.Log(TAG + "DeviceInfo: " + device.getVendorId()
                                + " , " + device.getProductId());
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Only interface 0 is kept; the loop visits any further interfaces but ignores them. If the
     * device reports zero interfaces, usbInterface is left unchanged.
     */
    private void getDeviceInterface() {
        if (usbDevice != null) {
            UsbInterface intf = null;
            Log.d(TAG, "interfaceCounts : " + usbDevice.getInterfaceCount());

            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                intf = usbDevice.getInterface(i);
                if (i == 0) {
                    usbInterface = intf;
                    SissLog.Log("成功获得设备接口:" + usbInterface.getId());
                }
            }
        } else {
            SissLog.Log("设备为空！");
        }
    }

    /**
     * Records only bulk endpoints, skipping control, interrupt and isochronous ones. Any bulk
     * direction other than OUT is stored as the IN endpoint.
     */
    private void assignEndpoint(UsbInterface mInterface) {
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epBulkOut = ep;
                    SissLog.Log("Find the BulkEndpointOut," + "index:" + i
                            + "," + "使用端点号：" + epBulkOut.getEndpointNumber());
                } else {
                    epBulkIn = ep;
                    SissLog.Log("Find the BulkEndpointIn:" + "index:" + i + ","
                            + "使用端点号：" + epBulkIn.getEndpointNumber());
                }
            }
        }
    }

    // 直接打开设备并占用接口，成功返回true
    public boolean openDevice(UsbInterface mInterface) {
        boolean ret = false;
        if (mInterface != null) {
            UsbDeviceConnection conn = null;
            // Opening needs permission that has already been granted; without it conn stays null
            // and the method returns false.
            if (usbManager.hasPermission(usbDevice)) {
                conn = usbManager.openDevice(usbDevice);
            }
            if (conn == null) {
                return false;
            }
            // Passing true lets the claim detach a kernel driver bound to the interface. Only a
            // connection whose interface was claimed is stored in usbDeviceConnection; on failure
            // that connection is closed and the field keeps its previous value.
            if (conn.claimInterface(mInterface, true)) {
                usbDeviceConnection = conn;
                if (usbDeviceConnection != null) {
                    SissLog.Log("open设备成功！");

                }
                final String mySerial = usbDeviceConnection.getSerial();
                System.out.println("设备serial number：" + mySerial);
                ret = true;
            } else {
                SissLog.Log("无法打开连接通道。");
                conn.close();
            }
        }
        return ret;
    }

    /**
     * Writes a fixed value under PrintHeadCom through SysParm.setSystem, printing and ignoring any
     * failure. It then opens the device at once if permission is held. Otherwise it sets
     * isNeedOpenDevice so the receiver finishes the open after the user grants permission.
     */
    private void requestPermission() {
        try {
            SysParm.setSystem("PrintHeadCom", "29,33,1,d,29,33,0");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 检查设备是否有权限访问
        if (usbManager.hasPermission(usbDevice)) {
            openDevice(usbInterface);
        } else { // 向用户申请权限
            isNeedOpenDevice = true;
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
                    context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            context.registerReceiver(mUsbReceiver, filter);
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }

    /**
     * Closes the current connection and reruns the constructor's discovery sequence. It returns
     * true even when no device or interface is found or the open is still waiting on permission,
     * so a true result does not mean SendData can write yet.
     */
    @Override
    protected boolean ConnectPrinter() {
        ClosePrinter();

        enumerateDevice(usbManager);
        getDeviceInterface();
        if (usbInterface != null) {
            assignEndpoint(usbInterface);
            requestPermission();
        }

        return true;
    }

    /**
     * Unlike close(), this closes the connection without releasing the claimed interface.
     */
    @Override
    protected void ClosePrinter() {
        if (null != usbDeviceConnection)
            usbDeviceConnection.close();
    }

    /**
     * 请保证发送的数据的正确性，否则就可能导致一些不可预知的后果
     *
     * @param sendBytes 待发送的byte数组
     */
    @Override
    protected void SendData(byte[] sendBytes) {
        // Needs an open connection and epBulkOut; without one it throws, which fails the job.
        // Timeout 0 waits without limit. Only a negative result counts as failure, so a short
        // write is logged as success.
        if (usbDeviceConnection == null) {
            throw new IllegalStateException(TAG + "发送数据失败");
        }
        if (usbDeviceConnection.bulkTransfer(epBulkOut, sendBytes,
                sendBytes.length, 0) < 0) {
            SissLog.Log(TAG + "发送数据失败");
        } else {
            SissLog.Log(TAG + "发送数据成功");
        }
    }

    /**
     * 打印文本内容
     *
     * @param msg 待打印的文本
     * @throws java.io.IOException IO异常
     */
    public void printString(String msg) throws IOException {
        byte[] sendBytes;
        String escpos = "";
        sendBytes = EscposUtil.convertEscposToBinary(escpos);
        if (sendBytes != null) {
            SendData(sendBytes);
        }

        // msg is wrapped as a quoted literal followed by LF, and EscposUtil turns that text into
        // bytes; a null result means nothing is sent.
        escpos = String.format("'%s' LF", msg);
        sendBytes = EscposUtil.convertEscposToBinary(escpos);
        if (sendBytes != null) {
            SendData(sendBytes);
        }
    }

    /**
     * 关闭打印机
     */
    public void close() {

        if (usbDeviceConnection == null) {
            return;
        }
        // The interface is released before the connection is closed, undoing the claim made in
        // openDevice.
        usbDeviceConnection.releaseInterface(usbInterface);
        usbDeviceConnection.close();
    }

    /**
     * Builds one label: a title line, then the list entries in two columns, then a code-128
     * barcode, with TEXT and BARCODE commands at rotation 180. Coordinates start at width*mul and
     * height*mul and step down by height for each pair of entries. Example: width 40, height 30,
     * mul 8 give x 320 and y 240, so the title goes at 318,240. Entries 0 and 1 share y 210 at x
     * 318 and 160, and entry 2 goes to y 180.
     */
    public void usbPrintLabel(USBPrinter prt, int width, int height, int mul, ArrayList<String> list, String title, String code, int num) {
        int currentY;  //定义一下y坐标，相当于屏幕上的当前行
        String sToEscposCmd;//定义escposCmd
        int startX;
        String temp;
        StringBuilder strBuffer = new StringBuilder();
        try {
            currentY = height * mul;
            startX = width * mul;
            // 打印规格
            sToEscposCmd = "TEXT " + (startX - 2) + "," + (currentY) + "," + "\"TSS24.BF2\"" + "," + "180" + "," + "1" + "," + "1" + "," + "\""
                    + title + "\"\\n";
            strBuffer.append(sToEscposCmd);

            int length = list.size();
            strBuffer.append(sToEscposCmd);
            for (int i = 0; i < length; i++) {
                temp = list.get(i);
                if (i % 2 == 0) {
                    currentY -= height;
                    sToEscposCmd = "TEXT " + (startX - 2) + "," + (currentY) + "," + "\"TSS24.BF2\"" + "," + "180" + "," + "1" + "," + "1" + "," + "\""
                            + temp + "\"\\n";
                } else {
                    sToEscposCmd = "TEXT " + (startX / 2) + "," + (currentY) + "," + "\"TSS24.BF2\"" + "," + "180" + "," + "1" + "," + "1" + "," + "\""
                            + temp + "\"\\n";
                }

                strBuffer.append(sToEscposCmd);
            }


            // 打印条形码
            currentY -= height;

            // With height 30 the field after the 180 rotation is 2; any other height uses 3 there.
            if (height == 30) {
                sToEscposCmd = "BARCODE " + startX + "," + (currentY) + ",\"128\"," + height + "," + "1" + "," + "180" + "," + "2" + "," + "3" + "," + "\"" + code + "\"\\n";
            } else {
                sToEscposCmd = "BARCODE " + startX + "," + (currentY) + ",\"128\"," + height + "," + "1" + "," + "180" + "," + "3" + "," + "3" + "," + "\"" + code + "\"\\n";
            }

            strBuffer.append(sToEscposCmd);
            String buffer = strBuffer.toString();
            // Commands are separated by the two characters backslash and n, because the Java
            // source escapes the backslash. PRINT asks for num copies of the label.
            String str = "SIZE " + width + " mm," + height + " mm\\nGAP 2 mm,0\\nDENSITY 9\\nSPEED 4\\nCLS\\n" +
                    buffer + "PRINT " + num + ",1";

            Log.e("SampleCodeActivity", str);


            printString(str);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //关闭打印机
            if (prt != null) {
                prt.close();
            }


        }
    }
}
