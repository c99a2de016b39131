// Stands in for the Wi-Fi camera (a device): its control port (TCP BWSocket.PORT) and UDP heartbeat port 8990 on 127.0.0.1.
package standin.camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;

/**
 * Plays the camera from its own state: its firmware VERSION (given at start), its SSID, its
 * remaining running time (POWER_TIME, minutes, counting down from 120 while it runs) and power;
 * it accepts OPENSTREAM. It speaks BWSocket's line form and records every METHOD it is
 * sent, in order. A new SSID (SETSSID) takes effect on RESET; POWEROFF turns the camera off.
 */
public class WifiCameraStandIn {
    public static final int UDP_PORT = 8990;
    private static final int FULL_POWER_MINUTES = 120;

    private final String version;
    private final long startedAt = System.currentTimeMillis();
    private final List<String> requests = new ArrayList<String>();
    private final List<Socket> clients = new ArrayList<Socket>();
    private volatile String ssid = "AnyScope_1";
    private volatile String newSsid;
    private volatile boolean poweredOff = false;
    private ServerSocket server;
    private DatagramSocket udp;
    private Thread acceptThread;
    private Thread udpThread;

    public WifiCameraStandIn(String version) {
        this.version = version;
    }

    public void start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(local, BWSocket.PORT));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(local, UDP_PORT));
        acceptThread = daemon(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        udpThread = daemon(new Runnable() {
            @Override
            public void run() {
                udpLoop();
            }
        });
    }

    /**
     * Closes the ports and waits until they are free again (the JDK frees a port on close only
     * once the thread blocked on it has woken).
     */
    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
            if (udp != null) {
                udp.close();
            }
            synchronized (clients) {
                for (Socket client : clients) {
                    client.close();
                }
                clients.clear();
            }
            for (Thread thread : new Thread[]{acceptThread, udpThread}) {
                if (thread != null && thread != Thread.currentThread()) {
                    thread.join(2000);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isPoweredOff() {
        return poweredOff;
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                final Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
            }
        } catch (IOException e) {
            // closed by stop() or power off
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
            String line;
            while ((line = in.readLine()) != null) {
                HashMap<String, String> reply = answer(BWSocket.Protocol.decode(line));
                out.write(BWSocket.Protocol.encode(reply) + "\n");
                out.flush();
                if (poweredOff) {
                    stop();
                    return;
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void udpLoop() {
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                HashMap<String, String> reply = answer(BWSocket.Protocol.decode(new String(packet.getData(), 0, packet.getLength(), "UTF-8")));
                byte[] data = BWSocket.Protocol.encode(reply).getBytes("UTF-8");
                udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed by stop() or power off
        }
    }

    private HashMap<String, String> answer(HashMap<String, String> request) {
        String method = String.valueOf(request.get("METHOD"));
        synchronized (requests) {
            requests.add(method);
        }
        HashMap<String, String> reply = new HashMap<String, String>();
        reply.put("METHOD", method);
        if (method.equals("GETINFO")) {
            reply.put("VERSION", version);
            reply.put("POWER_TIME", powerTime());
            reply.put("SSID", ssid);
        } else if (method.equals("HEARTBEAT")) {
            reply.put("POWER_TIME", powerTime());
        } else if (method.equals("SETSSID")) {
            String requested = request.get("SSID");
            boolean valid = requested != null && requested.length() > 0 && requested.getBytes().length <= 32;
            if (valid) {
                newSsid = requested;
            }
            reply.put("RESULT", valid ? "OK" : "FAIL");
        } else if (method.equals("RESET")) {
            if (newSsid != null) {
                ssid = newSsid;
                newSsid = null;
            }
            reply.put("RESULT", "OK");
        } else if (method.equals("POWEROFF")) {
            poweredOff = true;
            reply.put("RESULT", "OK");
        } else if (method.equals("OPENSTREAM")) {
            reply.put("RESULT", "OK");
        } else {
            reply.put("RESULT", "FAIL");
        }
        return reply;
    }

    private String powerTime() {
        long minutesOn = (System.currentTimeMillis() - startedAt) / 60000;
        return String.valueOf(Math.max(0, FULL_POWER_MINUTES - minutesOn));
    }

    private static Thread daemon(Runnable body) {
        Thread thread = new Thread(body, "WifiCameraStandIn");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Runs the camera alone until killed: java ... standin.camera.WifiCameraStandIn [VERSION]
     */
    public static void main(String[] args) throws Exception {
        WifiCameraStandIn camera = new WifiCameraStandIn(args.length > 0 ? args[0] : "EVJ_A1_20200101");
        camera.start();
        System.out.println("Wi-Fi camera " + camera.version + " (SSID " + camera.ssid + ") on 127.0.0.1 TCP "
                + BWSocket.PORT + ", UDP " + UDP_PORT);
        while (!camera.isPoweredOff()) {
            Thread.sleep(500);
        }
        System.out.println("powered off");
    }
}
