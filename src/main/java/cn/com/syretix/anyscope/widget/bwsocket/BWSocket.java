package cn.com.syretix.anyscope.widget.bwsocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.com.syretix.anyscope.application.Settings;
import cn.com.syretix.anyscope.jieli.MainApplication;

/**
 * The camera's control link: one TCP connection to the camera's address (from Settings) on PORT,
 * opened when a request needs it. A message is one line of fields, "KEY=value&KEY=value", values
 * URL-encoded, METHOD naming the request; the camera answers each request with one such line.
 * Requests run one at a time on a worker thread; callbacks arrive on the main thread.
 */
public class BWSocket {
    public static final int PORT = 6666;
    private static final int TIMEOUT_MS = 3000;
    private static final String TAG = "BWSocket";

    private static BWSocket instance;

    private volatile BWSocketCallback callback;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Set<String> pending = new HashSet<String>();
    private volatile Socket socket;
    private BufferedReader reader;
    private Writer writer;

    public interface BWSocketCallback {
        void didConnectToHost(String host, int port);

        void didGetInformation(HashMap<String, String> info);

        void didDisconnectFromHost();
    }

    public static synchronized BWSocket getInstance() {
        if (instance == null) {
            instance = new BWSocket();
        }
        return instance;
    }

    public void setCallback(BWSocketCallback callback) {
        this.callback = callback;
    }

    public void getInfo() {
        send(fields("METHOD", "GETINFO"), null);
    }

    public void powerOff() {
        send(fields("METHOD", "POWEROFF"), null);
    }

    public void setSSID(String ssid) {
        HashMap<String, String> request = fields("METHOD", "SETSSID");
        request.put("SSID", ssid);
        send(request, null);
    }

    public void reset() {
        send(fields("METHOD", "RESET"), null);
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void disconnect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    /**
     * Sends a request. The reply, or didDisconnectFromHost when there is none, goes to response,
     * or to the callback set by setCallback when response is null. A request equal to one still
     * waiting for the shared callback is not queued again.
     */
    public void send(HashMap<String, String> request, final BWSocketCallback response) {
        final String line = Protocol.encode(request);
        if (response == null) {
            synchronized (pending) {
                if (!pending.add(line)) {
                    return;
                }
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> reply = null;
                try {
                    reply = exchange(line);
                } catch (IOException e) {
                    Log.e(TAG, "request failed: " + e);
                }
                if (response == null) {
                    synchronized (pending) {
                        pending.remove(line);
                    }
                }
                deliver(reply, response);
            }
        });
    }

    /**
     * On the worker thread. A kept connection that fails is replaced once by a new one.
     */
    private HashMap<String, String> exchange(String line) throws IOException {
        while (true) {
            boolean fresh = socket == null;
            try {
                if (fresh) {
                    open();
                }
                writer.write(line + "\n");
                writer.flush();
                String reply = reader.readLine();
                if (reply == null) {
                    throw new EOFException("closed by camera");
                }
                return Protocol.decode(reply);
            } catch (IOException e) {
                close();
                if (fresh) {
                    throw e;
                }
            }
        }
    }

    private void open() throws IOException {
        final String host = Settings.getInstance(MainApplication.getApplication()).getParameterForDeviceIp();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, PORT), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BWSocketCallback c = callback;
                if (c != null) {
                    c.didConnectToHost(host, PORT);
                }
            }
        });
    }

    private void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    private void deliver(final HashMap<String, String> reply, final BWSocketCallback response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BWSocketCallback c = response != null ? response : callback;
                if (c == null) {
                    return;
                }
                if (reply != null) {
                    c.didGetInformation(reply);
                } else {
                    c.didDisconnectFromHost();
                }
            }
        });
    }

    /** A message of one field, e.g. fields("METHOD", "GETINFO"). */
    public static HashMap<String, String> fields(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    /**
     * The line form of a message. A class of its own, so the camera stand-in can use it without
     * Android on its class path.
     */
    public static final class Protocol {
        /**
         * One message line, without its newline.
         */
        public static String encode(Map<String, String> message) {
            StringBuilder line = new StringBuilder();
            try {
                for (Map.Entry<String, String> field : message.entrySet()) {
                    if (line.length() > 0) {
                        line.append('&');
                    }
                    line.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return line.toString();
        }

        public static HashMap<String, String> decode(String line) {
            HashMap<String, String> message = new HashMap<String, String>();
            try {
                for (String field : line.trim().split("&")) {
                    int eq = field.indexOf('=');
                    if (eq > 0) {
                        message.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return message;
        }
    }
}
