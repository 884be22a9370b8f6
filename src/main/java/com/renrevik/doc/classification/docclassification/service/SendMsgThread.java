/*
 * Uploads a queue of files over the socket, each in two steps: first a JSON head describing the
 * first FileInfo and the UploadDataInfo, then the raw file bytes. notifySendNewFile fills or
 * advances the queue and wakes the worker. The reader thread passes each server reply to
 * judgeFlagToSend, which decides whether the next pass resends the head, resends the bytes or
 * moves on to the next file. Progress and outcomes go to the UI messenger as what=0, and a write
 * failure as what=1.
 */
package com.renrevik.doc.classification.docclassification.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.UploadDataInfo;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgThread extends Thread {
    private static final String TAG = "SendMsgThread";

    private boolean isSending = true;
    private OutputStream outputStream = null;

    private FileInputStream fileInputStream;

    private Messenger uiMessenger;
    private String newPath;
    private String newFileName;
    private long newPathSize;
    /**
     * Null until the first notifySendNewFile with isFirst true. The worker and judgeFlagToSend
     * both treat the first entry as the current file.
     */
    private List<FileInfo> fileInfos;
    private ReceiveMsgThread receiveMsgThread;
    private boolean isSendHead = true ;
    private UploadDataInfo uploadDataInfo;
    /** Set by each notify, so that a wake-up given before the worker waits again is not lost. */
    private boolean woken;


    public SendMsgThread(OutputStream os, Messenger msger){
        this.outputStream = os ;
        this.uiMessenger = msger ;
    }

    public void setReceiveMsgThread(ReceiveMsgThread receiveMsgThread){
        this.receiveMsgThread = receiveMsgThread;
    }

    public void setUploadDataInfo(UploadDataInfo uploadDataInfo){
        this.uploadDataInfo = uploadDataInfo ;
    }

    public void setSendHead(boolean sendHead) {
        isSendHead = sendHead;
    }

    public void setOutputStream(OutputStream os){
        this.outputStream = os ;
    }


    @Override
    public void run() {
        super.run();
        Log.d(TAG,"sendMsgThread run");

        while (isSending){
            try {

                synchronized (this){
                    Log.d(TAG,"lock.wait() start");
                    // Looping on the flag means a notify that arrives while the worker is busy
                    // sending is still seen. Clearing it under the lock makes one wake-up cause
                    // one pass.
                    while (!woken) {
                        this.wait(); //发送完一个文件之后，等待新的信息加入，新的消息可能是不同的路径传过来，也可能是Server要求重传
                    }
                    woken = false;
                    Log.d(TAG,"lock.wait() end  ready to send msg......");
                }

                // cancleSending can empty the queue between the wake-up and this check; the pass
                // is then skipped.
                if (fileInfos.isEmpty()) {
                    continue;
                }

                if (isSendHead){
                    JSONObject jsonObject = new JSONObject();
                    // fileInfos is non-empty here because of the check after the wait.
                    String jsonString = new Gson().toJson(fileInfos.get(0)) ;

                    String dataString = new Gson().toJson(uploadDataInfo) ;

                    Log.d(TAG,"jsonString ="+jsonString);
                    Log.d(TAG,"dataString ="+dataString);

                    try {
                        // Both values are JSON text stored as strings, so the head carries them
                        // escaped inside the outer object, as
                        // {"fileInfo":"{...}","dataInfo":"{...}"}.
                        jsonObject.put("fileInfo",jsonString);
                        jsonObject.put("dataInfo",dataString);

                        outputStream.write(jsonObject.toString().getBytes());

                        if (uiMessenger != null){
                            Log.d(TAG,"uiMessenger != null");
                            Message msg = new Message();
                            msg.what = 0 ;
                            msg.obj = 0 ;
                            uiMessenger.send(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        handlerError();
                    }

                }else {

                    // A missing file throws FileNotFoundException, which is only logged, so no
                    // bytes are sent and the worker waits for the next wake-up.
                    fileInputStream = new FileInputStream(new File(newPath));
                    int len ;
                    byte[] b = new byte[2 * 1024];


                    float length =0;

                    if(fileInputStream != null) {
                        Log.d(TAG,"fileInputStream != null");

                        Log.d(TAG,"fileInfos size = "+fileInfos.get(0).getFileSize());
                        Log.d(TAG,"file size = "+new File(newPath).length());

                        while (-1 != (len = fileInputStream.read(b))) {

                            length += len;

                            outputStream.write(b, 0, len);
                            outputStream.flush();
                            // The first read takes up to 2048 bytes and each later read up to
                            // 1024.
                            b = new byte[1 * 1024];

                            // Progress is measured against the recorded size, not the size on
                            // disk. With newPathSize 5000, the first 2048 bytes give 0.4096,
                            // rounded to 41, and the next 1024 give 3072/5000, rounded to 61. A
                            // recorded size of 0 makes the quotient infinite, and Math.round then
                            // returns Integer.MAX_VALUE.
                            float l = (length / newPathSize);
                            int progress = Math.round(100 * l);
                            if (uiMessenger != null) {
                                Message msg = new Message();
                                msg.what = 0 ;
                                msg.obj = progress ;
                                uiMessenger.send(msg);
                            }

                        }

                        Log.d(TAG,"newPathSize ="+newPathSize);
                        Log.d(TAG," send file finish  length ="+length);

                        fileInputStream.close();

                    }else {
                        Log.d(TAG,"fileInputStream == null");
                    }


                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG,"InterruptedException "+e.getMessage().toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG,"FileNotFoundException "+e.getMessage().toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG,"IOException "+e.getMessage());
                handlerError();
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    fileInputStream = null;
                }
            }

            Log.d(TAG,"synchronized end");
        }

    }

    /**
     * Drops the output stream without closing it. After a successful reconnect, ClientThread
     * supplies the next one through setOutputStream.
     */
    private void handlerError(){
        ClientThread.isConnecting = false;
        outputStream = null;
        if (uiMessenger != null){
            Log.d(TAG,"uiMessenger != null");
            Message msg = new Message();
            msg.what = 1 ;
            try {
                uiMessenger.send(msg);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    /**
     * HEAD_FAILED leaves isSendHead true and FILE_FAILED leaves it false, so each resends the step
     * that failed. HEAD_SUCCESS switches to the bytes. FILE_SUCCESS removes the finished file,
     * reports what=0 with obj 101 and switches back to a head for the next file.
     */
    public void judgeFlagToSend(String flag){//根据Server的返回信息进行下一步操作

        Log.d(TAG,"judgeFlagToSend  --->flag ="+flag);
        if (flag.contains(ReceiveMsgThread.RECEIVE_HEAD_FAILED)){
            notifySendNewFile(null, false);

        }else if (flag.contains(ReceiveMsgThread.RECEIVE_HEAD_SUCCESS)){
            isSendHead = false ;
            notifySendNewFile(null, false);

        }else if (flag.contains(ReceiveMsgThread.RECEIVE_FILE_FAILED)){
            notifySendNewFile(null, false);

        }else if (flag.contains(ReceiveMsgThread.RECEIVE_FILE_SUCCESS)){
            // With an empty queue, for example after cancleSending, the reply is only logged and
            // nothing more is sent.
            if (fileInfos.size()>0){
                fileInfos.remove(0);//每成功传送一个文件就将它去掉
                try {
                    if (uiMessenger != null){
                        Log.d(TAG,"uiMessenger != null");
                        Message msg = new Message();
                        msg.what = 0 ;
                        msg.obj = 101 ;
                        uiMessenger.send(msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                isSendHead = true;//传送下一个文件的头文件
                notifySendNewFile(null, false);
            }else {
                Log.d(TAG,"user has  exit ");
            }

        }
    }

    /**
     * With isFirst true, the given list is copied into a new ArrayList and the reader is woken for
     * this batch. With isFirst false, the argument is ignored and the current queue is used.
     */
    public void notifySendNewFile(List<FileInfo> fileInfos, boolean isFirst) {
        if (isFirst) {
            this.fileInfos = new ArrayList<>(fileInfos);
            // the reader waits until a batch starts, to read the PC's answers to it
            if (receiveMsgThread != null) {
                receiveMsgThread.notifyReceive();
            }
        }
        Log.d(TAG,"notifySendNewFile   fileInfos = "+this.fileInfos);
        Log.d(TAG,"notifySendNewFile   fileInfos size = "+this.fileInfos.size());

        if (this.fileInfos.size()>0){
            newPath = this.fileInfos.get(0).getMobilePath();
            if (StringUtils.isEmpty(newPath))
                newPath = this.fileInfos.get(0).getPath();
            newPathSize = this.fileInfos.get(0).getFileSize();

            Log.d(TAG,"notifySendNewFile   path = "+newPath);
            Log.d(TAG,"notifySendNewFile   newPathSize = "+newPathSize);
            Log.d(TAG,"notifySendNewFile   newPathSize = "+new File(newPath).length());

            // A file with no path or no file on disk is handled as if confirmed: judgeFlagToSend
            // removes it and calls back here. Consecutive bad entries are thus skipped one by one
            // through recursion until a usable file or the end of the queue.
            if (StringUtils.isEmpty(newPath) || (new File(newPath)).exists() == false){
                Log.d(TAG,"file path is probleam ");
                judgeFlagToSend(ReceiveMsgThread.RECEIVE_FILE_SUCCESS);
            }else {
                // woken is set under the same lock the worker checks it with, so the worker cannot
                // miss this wake-up.
                synchronized (this) {
                    woken = true;
                    this.notifyAll();
                }
            }

        }else {
            // An empty queue ends the batch: {"end":"SEND_FILE_END"} is written from the calling
            // thread, which is the reader thread when a reply led here.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("end", ReceiveMsgThread.SEND_FILE_END);
                outputStream.write(jsonObject.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Empties the queue and resets the step to the head. A pass already underway keeps running,
     * and the next server reply finds an empty queue.
     */
    public void cancleSending(){
        Log.d(TAG,"cancleSending");
        fileInfos.clear();
        isSendHead = true ;
    }

}
