package com.garrevan.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to a device's config server on its AP.
 */
public class SocketUtil {

    private static final String TAG = SocketUtil.class.getSimpleName();
    private static final int TIMEOUT = 5000;

    private Socket socket;

    public boolean connect(String ip, int port) {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "connect " + ip + ":" + port + " failed: " + e.getMessage());
            closeSocket();
            return false;
        }
    }

    public void sendData(byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    /**
     * Fills the buffer; SocketTimeoutException after 5 s without data.
     */
    public void receiveData(byte[] buffer) throws IOException {
        new DataInputStream(socket.getInputStream()).readFully(buffer);
    }

    public void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            socket = null;
        }
    }
}
