/*
 * Reads the server's replies. Each time notifyReceive wakes it, it reads the current input stream
 * until end of stream and decodes every chunk with the platform charset. Any chunk containing one
 * of four reply flags goes to the linked sender's judgeFlagToSend. A read error clears the shared
 * isConnecting flag, drops the stream and sends what=1 to the UI messenger, and the loop then
 * waits for the next wake-up.
 */
package com.renrevik.doc.classification.docclassification.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ReceiveMsgThread extends Thread {
    private static final String TAG = "ReceiveMsgThread";


    public boolean isReceiving = true;
    private InputStream iStream = null;

    private Messenger uiMessenger;
    private SendMsgThread sendMsgThread;
    /**
     * Reply flags are matched by substring. SEND_FILE_END is not matched here; the sender writes
     * it when its queue runs out.
     */
    public static final String RECEIVE_HEAD_FAILED = "RECEIVE_HEAD_FAILED";
    public static final String RECEIVE_HEAD_SUCCESS = "RECEIVE_HEAD_SUCCESS";
    public static final String RECEIVE_FILE_FAILED = "RECEIVE_FILE_FAILED";
    public static final String RECEIVE_FILE_SUCCESS = "RECEIVE_FILE_SUCCESS";
    public static final String SEND_FILE_END = "SEND_FILE_END";

    public ReceiveMsgThread(InputStream iStream, Messenger msger) {
        this.iStream = iStream;
        this.uiMessenger = msger;
    }

    public void setSendMsgThread(SendMsgThread sendMsgThread) {
        this.sendMsgThread = sendMsgThread;
    }

    public void setiStream(InputStream iStream) {
        this.iStream = iStream;
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "receiveMsg run");

        while (isReceiving) {
            try {

                synchronized (this) {
                    Log.d(TAG, "lock.wait() start");
                    // Waits with no flag, so only a notifyReceive made while this thread is
                    // already waiting starts a read pass.
                    this.wait();
                    Log.d(TAG, "lock.wait() end  ready to read mag");

                }

                if (iStream != null) {
                    Log.d(TAG, "iStream != null");

                    int len = 0;
                    byte[] b = new byte[2 * 1024];
                    long length = 0;

                    // read blocks until data arrives, so one pass lasts as long as the connection
                    // delivers data. It ends only at end of stream or on an error.
                    while (-1 != (len = iStream.read(b, 0, b.length))) {
                        Log.d(TAG, "len = " + len);
                        length += len;
                        Log.d(TAG, "length = " + length);
                        // only the bytes of this read, not leftovers from earlier replies
                        String flag = new String(b, 0, len);
                        Log.d(TAG, "flag = " + flag);

                        // The checks run in this order, and judgeFlagToSend applies the same
                        // order, so a chunk holding several flags is acted on once. A chunk with
                        // no flag is ignored. sendMsgThread must be set before the first reply
                        // arrives.
                        if (flag.contains(RECEIVE_HEAD_FAILED)) {
                            sendMsgThread.judgeFlagToSend(flag);
                        } else if (flag.contains(RECEIVE_HEAD_SUCCESS)) {
                            sendMsgThread.judgeFlagToSend(flag);
                        } else if (flag.contains(RECEIVE_FILE_FAILED)) {
                            sendMsgThread.judgeFlagToSend(flag);
                        } else if (flag.contains(RECEIVE_FILE_SUCCESS)) {
                            sendMsgThread.judgeFlagToSend(flag);
                        }


                    }

                } else {
                    Log.d(TAG, "iStream == null");
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "ReceiveMsgThread IOException " + e.toString());
                handlerError();

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG, "ReceiveMsgThread InterruptedException " + e.toString());
            }

        }

    }

    /**
     * Does not close the stream; it only drops this reference, so a later pass logs a null stream
     * unless ClientThread supplies a new one.
     */
    private void handlerError() {
        ClientThread.isConnecting = false;
        iStream = null;

        if (uiMessenger != null) {
            Log.d(TAG, "uiMessenger != null");
            Message msg = new Message();
            msg.what = 1;
            try {
                uiMessenger.send(msg);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void notifyReceive() {

        Log.d(TAG, "notifyReceive");

        synchronized (this) {
            this.notifyAll();
        }
    }

}
