package cn.com.syretix.anyscope.jieli;

import com.jieli.lib.dv.control.connect.response.SendResponse;

import java.util.HashMap;

import cn.com.syretix.anyscope.widget.bwsocket.BWSocket;

/**
 * The app's client of the camera's control link, over BWSocket's connection.
 */
public class ClientManager {
    private static ClientManager client;

    public static synchronized ClientManager getClient() {
        if (client == null) {
            client = new ClientManager();
        }
        return client;
    }

    public boolean isConnected() {
        return BWSocket.getInstance().isConnected();
    }

    public void disconnect() {
        BWSocket.getInstance().disconnect();
    }

    /**
     * Asks the camera to start its live stream. response gets 1 when the camera accepts, 0 when it
     * refuses and -1 when it does not answer, on the main thread.
     */
    public void openLiveStream(final SendResponse response) {
        BWSocket.getInstance().send(BWSocket.fields("METHOD", "OPENSTREAM"), new BWSocket.BWSocketCallback() {
            @Override
            public void didConnectToHost(String host, int port) {
            }

            @Override
            public void didGetInformation(HashMap<String, String> info) {
                response.onResponse("OK".equals(info.get("RESULT")) ? 1 : 0);
            }

            @Override
            public void didDisconnectFromHost() {
                response.onResponse(-1);
            }
        });
    }
}
