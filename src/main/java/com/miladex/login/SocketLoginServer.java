/*
 * Serves the local-network half of QR login: start() opens a server socket on a free port, and
 * getIpAddress and getPort give the address the QR code carries. Its thread accepts one client at
 * a time and reads one login message. It posts the code as QrLoginCodeEvent, blocks under lock
 * until a success or failure event sets answered, then writes one confirmation. register() must
 * come first so those events reach it.
 */
package com.miladex.login;

import com.miladex.login.qrMsg.LoginMsg;

import events.EventBus;
import events.QrLoginCodeEvent;
import events.QrLoginFailEvent;
import events.QrLoginSuccessEvent;

import app.navigation.ErrorLogger;
import app.navigation.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class SocketLoginServer {
    private ServerSocket serverSocket;

    private boolean loggedIn = false;
    /** Set with loggedIn when a result arrives, so a result posted before the wait is not lost. */
    private boolean answered = false;
    /**
     * Guards loggedIn and answered, which the main-thread event handlers and the server thread
     * share.
     */
    private Object lock = new Object();

    private EventBus.EventSubscriber eventListener = new EventBus.EventSubscriber() {
        public void onEventMainThread(QrLoginSuccessEvent e) {
            synchronized(lock) {
                loggedIn = true;
                answered = true;
                lock.notify();
            }
        }

        public void onEventMainThread(QrLoginFailEvent e) {
            synchronized(lock) {
                loggedIn = false;
                answered = true;
                lock.notify();
            }
        }
    };

    public String getIpAddress() {
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface
                        .getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    // The first site-local IPv4 address is the one the QR code carries.
                    if (inetAddress.isSiteLocalAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }

        } catch (SocketException e) {
            Logger.info("getIPAddress exception: " + e.getMessage());
            ErrorLogger.report(e);
        }

        // Returned when no site-local IPv4 address exists or the interfaces cannot be listed.
        return "";
    }

    public int getPort() {
        if (serverSocket == null) {
            // 0 until start() has opened a socket.
            return 0;
        }
        return serverSocket.getLocalPort();
    }

    public void register() {
        EventBus.register(eventListener);
    }

    public void unregister() {
        EventBus.unregister(eventListener);
    }

    /**
     * Opens the server socket on a free port before returning, so getPort() is known to the QR
     * code, and accepts clients on the thread "SocketServerThread".
     */
    public boolean start() {
        try {
            // Opened here rather than on the thread, so the port is known on return and a failure
            // returns false, leaving out the local entry.
            serverSocket = new ServerSocket(0 /* choose an available port. */);
            Thread thread = new Thread(new ServerThread(serverSocket), "SocketServerThread");
            thread.start();
            return true;
        } catch (Exception e) {
            Logger.error("open socket error: " + e.getMessage());
            ErrorLogger.report(e);
        }
        return false;
    }

    public void stop() {
        // Closing the socket makes a blocked accept throw, which ends the server thread.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ioException) {
                Logger.info("close serverSocket exception: " + ioException.getMessage());
                ErrorLogger.report(ioException);
            }
        }
    }

    private class ServerThread extends Thread {
        /**
         * Each thread keeps its own socket, so a later start() that replaces the outer field does
         * not affect it.
         */
        private final ServerSocket serverSocket;

        ServerThread(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
        }

        public void run() {
            try {
                while (true) {
                    // Clients are served one after another, so a second client waits in the
                    // backlog while the first waits for its login. try-with-resources closes each
                    // client after its reply.
                    try (Socket client = serverSocket.accept()) {
                        DataInputStream in = new DataInputStream(client.getInputStream());
                        String msg = in.readUTF();
                        LoginMsg loginMsg = QrMsgCodec.parseLoginMsg(msg);
                        synchronized(lock) {
                            // Reset before the code is posted, so an answer to an earlier code is
                            // not read as this one's.
                            answered = false;
                            loggedIn = false;
                        }
                        if (loginMsg != null) {
                            Logger.info("QrCodeLoginEvent socket");
                            EventBus.post(new QrLoginCodeEvent(loginMsg.c));

                            // An unreadable message gets a refusal at once instead of a wait for
                            // a login that was never started.
                            synchronized(lock) {
                                while (!answered) {
                                    lock.wait();
                                }
                            }
                        }

                        String response = QrMsgCodec.buildConfirmMsg(loggedIn, true, null);
                        DataOutputStream out = new DataOutputStream(client.getOutputStream());
                        out.writeUTF(response);
                    }
                }
            } catch(Exception e) {
                ErrorLogger.report(e);
            }
        }
    }
}
