/*
 * Waits for notifyReceive, then reads the given input stream to end of stream, counting and
 * logging the bytes without looking at their content. It has no link to a sender. A read error
 * clears the shared isConnecting flag, drops the stream and sends what=1 to the UI messenger, and
 * the loop goes back to waiting.
 */
package com.renrevik.doc.classification.docclassification.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ReceiveMsgThread_beifen extends Thread  {
    /**
     * Shares its log tag with ReceiveMsgThread, so lines from the two classes cannot be told apart
     * by tag.
     */
    private static final String TAG = "ReceiveMsgThread";


    public boolean isReceiving = true ;
    private InputStream iStream = null;

    private Messenger uiMessenger;

    public ReceiveMsgThread_beifen(InputStream is , Messenger msger){
        this.iStream = is ;
        this.uiMessenger = msger;
    }
    public void setiStream(InputStream is){
        this.iStream = is ;
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG,"receiveMsg run");

        while (isReceiving){
            try {

                synchronized (this){
                    Log.d(TAG,"lock.wait() start");
                    // A notifyAll given before this thread waits wakes nothing; a pass starts only
                    // on a call made while it is waiting.
                    this.wait();
                    Log.d(TAG,"lock.wait() end  ready to read mag");

                }

                if (iStream!=null){
                    Log.d(TAG,"iStream != null");

                    int len ;
                    byte[] b = new byte[1024];
                    long length =0;
                    //开始接收数据
                    while (-1 != (len = iStream.read(b, 0, b.length))) {
                        // Each read returns up to 1024 bytes; the running total in length is only
                        // logged.
                        Log.d(TAG,"len = "+len);
                        length += len;
                        Log.d(TAG,"length = "+length);

                    }

                }else {
                    Log.d(TAG,"iStream == null");
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG,"ReceiveMsgThread IOException "+e.toString());
                handlerError();

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG,"ReceiveMsgThread InterruptedException "+e.toString());
            }

        }

    }

    /**
     * Leaves the stream open and only forgets it, so setiStream must supply a new one before a
     * later pass reads anything.
     */
    private void handlerError(){
        ClientThread.isConnecting = false;
        iStream = null ;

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

        Log.d(TAG,"notifyReceive");

        synchronized (this) {
            this.notifyAll();
        }
    }

}
