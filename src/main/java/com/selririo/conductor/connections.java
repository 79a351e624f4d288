package com.selririo.conductor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Tells whether the device is online and whether the office's service (globe.URL) can be reached.
 */
public class connections {
    Context context;

    public connections(Context context) {
        this.context = context;
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens a connection to the service's host and port. The check runs on its own thread, since
     * callers ask from the UI thread, and waits for it.
     */
    public boolean isInternetAccessible() {
        if (!hasConnection()) {
            return false;
        }
        final boolean[] reached = {false};
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(globe.URL);
                    int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
                    socket.close();
                    reached[0] = true;
                } catch (IOException e) {
                    reached[0] = false;
                }
            }
        });
        check.start();
        try {
            check.join();
        } catch (InterruptedException e) {
            return false;
        }
        return reached[0];
    }
}
