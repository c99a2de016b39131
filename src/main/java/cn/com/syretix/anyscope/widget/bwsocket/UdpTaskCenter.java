package cn.com.syretix.anyscope.widget.bwsocket;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.jieli.MainApplication;
import cn.com.syretix.anyscope.other.PowerManage;

/**
 * The UDP link to the camera (its address from Settings). One thread reads what the camera sends
 * and, once heartBeatTask has been called, sends a heartbeat every few seconds; the camera answers
 * it with its POWER_TIME. Messages use BWSocket's line form. Any socket error ends the link.
 */
public class UdpTaskCenter {
    private static final String TAG = "UdpTaskCenter";
    private static final long HEARTBEAT_PERIOD_MS = 3000;

    private static UdpTaskCenter center;

    private Thread linkThread;
    private volatile boolean heartBeatOn = false;

    public static synchronized UdpTaskCenter sharedCenter() {
        if (center == null) {
            center = new UdpTaskCenter();
        }
        return center;
    }

    /**
     * Opens the link to the camera's port unless one is open. The ip argument is not used: the
     * camera's address comes from Settings.
     */
    public synchronized void listen(String ip, final int port) {
        if (linkThread != null && linkThread.isAlive()) {
            return;
        }
        final String host = Settings.getInstance(MainApplication.getApplication()).getParameterForDeviceIp();
        linkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runLink(host, port);
            }
        }, TAG);
        linkThread.setDaemon(true);
        linkThread.start();
    }

    /**
     * Heartbeats run while the link is open; closing the link stops them.
     */
    public void heartBeatTask() {
        heartBeatOn = true;
    }

    private void runLink(String host, int port) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.connect(InetAddress.getByName(host), port);
            socket.setSoTimeout(1000);
            byte[] buffer = new byte[1024];
            long lastBeat = 0;
            while (true) {
                long now = System.nanoTime() / 1000000;
                if (heartBeatOn && (lastBeat == 0 || now - lastBeat >= HEARTBEAT_PERIOD_MS)) {
                    byte[] data = BWSocket.Protocol.encode(BWSocket.fields("METHOD", "HEARTBEAT")).getBytes("UTF-8");
                    socket.send(new DatagramPacket(data, data.length));
                    lastBeat = now;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String time = BWSocket.Protocol.decode(new String(packet.getData(), 0, packet.getLength(), "UTF-8")).get("POWER_TIME");
                if (time != null) {
                    PowerManage.getPowerMange().setPowerValue(time);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "link closed: " + e);
        } finally {
            heartBeatOn = false;
            if (socket != null) {
                socket.close();
            }
        }
    }
}
