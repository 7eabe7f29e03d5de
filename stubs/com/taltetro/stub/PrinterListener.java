/* Stand-in for a network receipt printer (a device): listens on this machine and keeps the bytes
   of every print job it receives, one job per connection. Runs and tests point the printer
   setting (PrinterIp/PrinterPort) at it. */
package com.taltetro.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrinterListener implements AutoCloseable {
    private final ServerSocket server;
    private final List<byte[]> jobs = new ArrayList<byte[]>();

    /** Listens on 127.0.0.1 at this port (0: any free port). */
    public PrinterListener(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread("PrinterListener") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                        ByteArrayOutputStream job = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            job.write(buf, 0, n);
                        }
                        synchronized (jobs) {
                            jobs.add(job.toByteArray());
                            jobs.notifyAll();
                        }
                    } catch (IOException e) {
                        // closed, or the printer side hung up
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Waits until this many jobs have arrived and returns them all. */
    public List<byte[]> awaitJobs(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (jobs) {
            while (jobs.size() < count && System.currentTimeMillis() < end) {
                jobs.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<byte[]>(jobs);
        }
    }

    /** A job's bytes read as receipt text (GB2312, the printers' default charset). */
    public static String text(byte[] job) {
        return new String(job, Charset.forName("GB2312"));
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
