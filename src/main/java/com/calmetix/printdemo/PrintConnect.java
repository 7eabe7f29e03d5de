/*
 * Drives a serial printer: the constructor calls open.openPrint(), then a background thread opens
 * /dev/ttyHSL1 at 115200 baud, 8 data bits, 1 stop bit and publishes the port's streams in
 * volatile fields. Each send overload writes a command header and then GBK text or bitmap data,
 * returning false if the stream is unset or a write throws. stop() closes the streams and the
 * port, then calls open.closePrint().
 */
package com.calmetix.printdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintConnect {
	private Open open=new Open();
	/**
	 * Volatile because the opener thread assigns it and stop() reads it on the caller's thread.
	 */
	private volatile SerialPortModel comSerialport;
	private Context context;
	/**
	 * Returns before the port is open; os and is stay null until the thread in openSerialPort()
	 * finishes, and a send made earlier returns false.
	 */
	public PrintConnect (Context cotext){
		context=cotext;
		open.openPrint();
		openSerialPort();
	}
	/**
	 * Written once by the opener thread; if SerialPortModel throws, is and os stay null for the
	 * object's life.
	 */
	public volatile OutputStream os;
	public volatile InputStream is;
	private void openSerialPort() {
		new Thread() {
			public void run() {
				try {
					comSerialport = new SerialPortModel(new File("/dev/ttyHSL1"),115200, 8, "None", 1, "None");
				} catch (Exception e) {
					e.printStackTrace();
					// Returning here leaves os null, so both send overloads return false from then
					// on.
					return;
				}
				is = comSerialport.getInputStream();//获取串口的输入输出流
				os = comSerialport.getOutputStream();
			}
		}.start();

	}
	//关闭连接函数：关闭输入输出流和串口
	public void stop() {
		try {
			if (is != null) is.close();
			if (os != null) os.close();
			if (comSerialport != null) comSerialport.close();
			// An IOException from any earlier close skips this call.
			open.closePrint();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送文字
	 * @param sendData
	 * @return
	 */
	public boolean send(String sendData) {
		// Reading the volatile field once makes the null check and all the writes use the same
		// stream.
		OutputStream os = this.os;
		if (os == null) {
			return false;
		}
		boolean isSuccess=true;
		try {
			// An unsupported charset raises UnsupportedEncodingException, an IOException, so the
			// catch below handles it too.
			byte[] sendBuffer = sendData.getBytes("gbk");//设置编码
			byte[] paper={(byte) 0x1b, 0x64, 0x02};
			byte [] header={ (byte) 0x1b, 0x32 };
			os.write(header, 0, header.length); //写入打印码
			os.write(sendBuffer, 0, sendBuffer.length);//写入要打印的文字
			os.write(paper, 0, paper.length);//打印后出纸2行
			os.flush();//写完成后flush一下输出流
		} catch (IOException e) {
			isSuccess=false;
			e.printStackTrace();
			Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}
		return isSuccess;
	}

	/**
	 * 发送图片
	 * @param bit
	 * @return
	 */
	public boolean send(Bitmap bit) {
		OutputStream os = this.os;
		if (os == null) {
			return false;
		}
		boolean isSuccess=true;
		//图片数据前先写入1b33命令
		byte [] header={ (byte) 0x1b, 0x33,0x0 };
		try {
			os.write(header, 0, header.length);
			// Unlike the text overload, this method does not call flush() itself.
			PicFromPrintUtils.writeBit(bit, os);
			} catch (IOException e) {
				isSuccess=false;
				e.printStackTrace();
				Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}	
		return isSuccess;
		}
}
