/*
 * Runs a long-lived background loop that opens a TCP connection each time notifyConnect wakes it,
 * then hands the socket's streams to one sender worker and one reader worker. The workers are
 * created on the first successful connect and keep running across reconnects, receiving the new
 * streams instead. Results go to the UI messenger as what=2, with obj 1 after streams are
 * installed and obj 0 after a connect failure. The static isConnecting flag is shared with both
 * workers, which clear it on their own errors.
 */
package com.renrevik.doc.classification.docclassification.service;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class ClientThread extends Thread {
    private static final String TAG = "ClientThread";


    public ReceiveMsgThread receiveMsgThread;

    private String ip = "192.168.3.16";
    private int prt = 551;
    private Socket socket = null;

    private InputStream iStream = null;
    private OutputStream outputStream = null;
    private Messenger uiMessenger;

    private boolean isRunning = true;
    /**
     * Static, so this thread and both workers read and write one flag. It becomes true only after
     * a connect succeeds.
     */
    public static boolean isConnecting = false;

    private Context context;

    public SendMsgThread sendMsgThread;

    public ClientThread(String ip, int prt, Context context, Messenger msger) {
        this.ip = ip;
        this.prt = prt;
        this.context = context;
        this.uiMessenger = msger;
    }

    @Override
    public void run() {
        super.run();
        while (isRunning) {
            Log.d(TAG, "ClientThread run");
            try {
                // Waits without a flag, so notifyConnect must be called while this thread is
                // already waiting for that request to start a connect.
                synchronized (this) {
                    Log.d(TAG, "lock.wait() start");
                    wait();
                    Log.d(TAG, "lock.wait() end  socket is  connecting........");

                }

                // The previous socket is closed before a new one replaces it, so a reconnect does
                // not leave the old connection open.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                socket = new Socket();
                int timeout = 5000;

                SocketAddress socAddress = new InetSocketAddress(ip, prt);

                Log.d(TAG, "socket.connect start");
                // Gives up after 5000 ms, and that IOException goes to handlerError. An unresolved
                // host surfaces here as UnknownHostException instead.
                socket.connect(socAddress, timeout);
                Log.d(TAG, "socket.connect end");

                if (socket != null) {
                    Log.d(TAG, "socket != null");
                    isConnecting = true;

                    outputStream = socket.getOutputStream();
                    iStream = socket.getInputStream();

                } else {
                    Log.d(TAG, "socket == null");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG, "ClientThread InterruptedException " + e.getMessage().
                        toString());
                isConnecting = false;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.d(TAG, "ClientThread UnknownHostException " + e.getMessage());
                isConnecting = false;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "ClientThread IOException " + e.getMessage());
                handlerError();
            }


            initThread();
            // "connected" goes out once the sender and the reader exist
            if (outputStream != null && uiMessenger != null) {
                Log.d(TAG, "uiMessenger != null");
                Message msg = new Message();
                msg.what = 2;
                msg.obj = 1;
                try {
                    uiMessenger.send(msg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts each worker at most once and always gives it the current stream, so after a reconnect
     * the running workers switch to the new socket. The two workers are linked to each other only
     * when the reader is first created.
     */
    private void initThread() {
        if (outputStream != null) {
            Log.d(TAG, "outputStream != null");
            if (sendMsgThread == null) {
                sendMsgThread = new SendMsgThread(outputStream, uiMessenger);
                new Thread(sendMsgThread).start();
            }
            sendMsgThread.setOutputStream(outputStream);
        } else {
            Log.d(TAG, "outputStream == null");
        }

        if (iStream != null) {
            Log.d(TAG, "iStream != null");

            if (receiveMsgThread == null) {
                receiveMsgThread = new ReceiveMsgThread(iStream, uiMessenger);
                new Thread(receiveMsgThread).start();
                receiveMsgThread.setiStream(iStream);

                receiveMsgThread.setSendMsgThread(sendMsgThread);
                sendMsgThread.setReceiveMsgThread(receiveMsgThread);
            }

            receiveMsgThread.setiStream(iStream);

        } else {
            Log.d(TAG, "iStream == null");
        }

    }


    /**
     * Reports obj 0 under what=2, then closes the streams and the socket. A close failure skips
     * the remaining closes, but all three fields are still nulled, so the next connect starts from
     * nothing.
     */
    private void handlerError() {
        if (uiMessenger != null) {
            Log.d(TAG, "uiMessenger != null");
            Message msg = new Message();
            msg.what = 2;
            msg.obj = 0;
            try {
                uiMessenger.send(msg);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        isConnecting = false;
        try {
            if (outputStream != null) {
                outputStream.close();
            }

            if (iStream != null) {
                iStream.close();
            }

            if (socket != null) {
                socket.close();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        outputStream = null;
        iStream = null;
        socket = null;
    }


    /**
     * The address is written before taking the lock and read by run after it regains the same
     * lock, so the woken thread sees the new values.
     */
    public void notifyConnect(String ip, int prt) {

        Log.d(TAG, "notifyConnect");

        this.ip = ip;
        this.prt = prt;

        synchronized (this) {
            this.notifyAll();
        }
    }

    public void cancleSending() {

    }

}
