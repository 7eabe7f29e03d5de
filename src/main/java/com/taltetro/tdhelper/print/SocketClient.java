/*
 * Wraps one TCP socket for sending raw bytes to a network printer. Call connectToServer first,
 * which connects within 5 s, sets 1024-byte buffers and a 20 s read timeout, and keeps the output
 * stream. Then call socketSend, which writes and flushes the whole buffer. close then closes the
 * stream and the socket.
 */
package com.taltetro.tdhelper.print;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
	public final int BufferSize=1024;
	private Socket socket = null;
	private OutputStream out = null;

	public boolean connectToServer(String hostName, String port)
			throws Exception {
		// Parsed before the try, so a non-numeric port throws NumberFormatException directly
		// instead of one of the wrapped messages below.
		int hostPort = Integer.valueOf(port);

		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(hostName, hostPort), 5000);
			socket.setSendBufferSize(BufferSize);
			socket.setReceiveBufferSize(BufferSize);
			socket.setSoTimeout(20000);// 读取超时
			out = socket.getOutputStream();
			Log.v("TAG", "connected To Server!");

			return true;
		} catch (UnknownHostException ex) {
			Log.v("UnknownHostException", "connectToServer", ex);
			throw new Exception("未知的服务器主机！");
		} catch (IOException ioe) {
			Log.v("IOException", "connectToServer", ioe);
			throw new Exception("网络错误!");
		}
	}

	/**
	 * Each close has its own try, so a failing stream close still closes the socket; called before
	 * connecting, it only logs the exceptions.
	 */
	public void close() {
		try {
			out.close();
		} catch (Exception ex) {
			Log.v("Exception", "close", ex);
		}
		try {
			socket.close();
		} catch (Exception ex) {
			Log.v("Exception", "close", ex);
		}
		Log.v("TAG", "disconnected To Server!");
	}

	/**
	 * Returns false when the socket is not connected. Write errors are logged and then rethrown
	 * unchanged.
	 */
	public boolean socketSend(byte[] buffer, int timeOutNun) throws Exception {
		try {
			if (!socket.isConnected())
				return false;
			else {
				out.write(buffer);
				out.flush();
				Log.v("TAG", "socketSend 发送完成!");
				return true;
			}
		} catch (Exception ex) {
			Log.v("Exception", "sendmsg", ex);
			throw ex;
		}
	}
}
