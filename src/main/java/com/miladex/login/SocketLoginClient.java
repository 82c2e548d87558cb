/*
 * Sends a login message over a direct TCP socket on a background thread and reads one reply, which
 * goes to QrMsgCodec. The payload and the reply are each a single writeUTF/readUTF string,
 * matching SocketLoginServer. If connecting takes over a second or any read or write fails, a
 * QrConnectionEvent with the fallback entry is posted, so QrCodeScanHandler tries MQTT instead or
 * fails.
 */
package com.miladex.login;

import android.content.Context;

import com.miladex.login.qrMsg.ConnectionMsg;
import com.miladex.main.MainActivity;

import events.EventBus;
import events.QrConnectionEvent;

import app.navigation.ErrorLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketLoginClient {
    private Socket socket=null;
    private String host;
    private int port;
    private String payload, response;
    private ConnectionMsg connectionMsg;

    SocketLoginClient(String host, int port, String payload, Context context, ConnectionMsg connectionMsg) {
        this.host = host;
        this.port = port;
        this.payload = payload;
        this.connectionMsg = connectionMsg;
    }

    private void closeSocket() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {}
    }

    public void connect() {
        Thread thread = new Thread(new ConnectThread(), "SocketClientThread");
        thread.start();
    }

    private class ConnectThread extends Thread {
        public void run() {
            try {
                // The socket is stored before connecting so that closeSocket can release it on
                // failure.
                socket = new Socket();
                // will be blocked until connection established
                InetSocketAddress socketAddress = new InetSocketAddress(host, port);
                socket.connect(socketAddress, 1000 /*1.0s*/);
            } catch (Exception e) {
                EventBus.post(new QrConnectionEvent(connectionMsg));
                closeSocket();
                return;
            }
            try{
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeUTF(payload);

                // QrLoginStartEvent and QrLoginStopEvent bracket the blocking readUTF. No read
                // timeout is set, so it returns only when the other device answers or the
                // connection fails.
                EventBus.post(new MainActivity.QrLoginStartEvent());

                DataInputStream in = new DataInputStream(socket.getInputStream());
                response = in.readUTF();

                EventBus.post(new MainActivity.QrLoginStopEvent());

                QrMsgCodec.handleConfirmResult(QrMsgCodec.parseConfirmMsg(response));
            } catch (IOException ioException) {
                ioException.printStackTrace();
                EventBus.post(new QrConnectionEvent(connectionMsg));
                ErrorLogger.report(ioException);
            } finally {
                closeSocket();
            }
        }
    }
}
