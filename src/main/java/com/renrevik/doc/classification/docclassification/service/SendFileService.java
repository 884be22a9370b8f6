/*
 * Bound service that owns the single ClientThread and holds the messenger used for status messages
 * to the UI. Clients get the service object directly through SBinder and call connectService to
 * open or reopen the connection. Messages handled by handler set the UI messenger from their
 * replyTo.
 */
package com.renrevik.doc.classification.docclassification.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.util.Log;

public class SendFileService extends Service {

    private static final String TAG = SendFileService.class.getSimpleName();

    public ClientThread clientThread ;
    private Messenger uiMessenger;
    private Messenger serviceMesssenger;

    /**
     * The thread keeps the messenger held at its creation, so a messenger registered later does
     * not reach it or its workers. notifyAll only wakes a thread that is already waiting, so the
     * first notifyConnect is posted 1500 ms after start.
     */
    public void connectService(final String ip, final int port){
        if(clientThread == null){
            clientThread = new ClientThread(ip,port,this ,uiMessenger);
            clientThread.start();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clientThread.notifyConnect(ip,port);
                }
            },1500);
        }else {
            clientThread.notifyConnect(ip, port);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"onBind");
        return new SBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"onUnbind");
        uiMessenger = null;
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Log.d(TAG,"unbindService");
        uiMessenger = null;
        super.unbindService(conn);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that builds the service.
     * Every message replaces uiMessenger with its replyTo, even a null one.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG,"handleMessage");
            uiMessenger = msg.replyTo ;
        }

    };

    public class SBinder extends Binder {
        public SendFileService getServiceInstance(){
            return SendFileService.this;
        }
    }
}
