/*
 * Streams one image file at a time over an OutputStream, driven by notifySendNewFile and the
 * worker loop in run. notifySendNewFile builds the pending path, byte size and relative name from
 * the first FileInfo, then wakes the thread. run is blocked in wait() on the same monitor; it
 * copies those three fields under the lock and sends a text header followed by the file bytes.
 * Progress goes to uiMessenger as what=0 messages, and a read or write failure goes through
 * handlerError. A notification only takes effect while run is blocked in wait(), since nothing
 * records a request that arrived earlier.
 */
package com.renrevik.doc.classification.docclassification.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SendMsgThread_beifen extends Thread {
    private static final String TAG = "SendMsgThread";
    private boolean isSending = true;
    /**
     * Destination of the header and file bytes; handlerError sets it to null and setOutputStream
     * supplies a new one.
     */
    private OutputStream outputStream = null;
    /**
     * Receives progress, completion and failure messages; may be null, and every send checks for
     * that.
     */
    private Messenger uiMessenger;
    private FileInputStream fileInputStream;
    /**
     * Pending request, written by notifySendNewFile and read by run, both holding this object's
     * monitor; newPathSize is the file length in bytes as a decimal string.
     */
    private String newFileName,newPath,newPathSize;
    /**
     * Copy of the last list passed with isCopyOrMove true; only its first element is sent.
     */
    private List<FileInfo> fileInfos;

    public SendMsgThread_beifen(OutputStream outputStream, Messenger uiMessenger) {
        this.outputStream = outputStream;
        this.uiMessenger = uiMessenger;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void run() {
        super.run();
        Log.d(TAG, "sendMsgThread run" );
        while (isSending) {
            try {
                String path, pathSize, fileName;
                synchronized (SendMsgThread_beifen.this) {
                    Log.d(TAG, "lock.wait() start" );
                    // wait() releases the monitor until notifyAll in notifySendNewFile; the fields
                    // are copied before leaving the block, so a later request cannot change them
                    // mid-transfer.
                    SendMsgThread_beifen.this.wait();
                    Log.d(TAG, "lock.wait() end  ready to send msg......" );
                    path = newPath;
                    pathSize = newPathSize;
                    fileName = newFileName;
                }
                fileInputStream = new FileInputStream(new File(path));
                int len;

                byte[] buf = new byte[1024];
                float length = 0;

                if(fileInputStream!=null) {
                        Log.d(TAG, "fileInputStream != null");
                        // For name "docs/a.png" and size "2048" the header is "2docs/a.png-2048}",
                        // encoded with the platform default charset.
                        String head = "2" + fileName + "-" + pathSize + "}";
                        Log.d(TAG, "head =" + head);
                        outputStream.write(head.getBytes(), 0, head.getBytes().length);
                        outputStream.flush();

                        while ((len = fileInputStream.read(buf)) != -1) {
                            length = length + len;
                            outputStream.write(buf, 0, len);
                            outputStream.flush();
                            buf = new byte[1024];
                            Log.d(TAG, "len =" + len);
                            Log.d(TAG, "length =" + length);
                            // Bytes sent so far over the total, rounded to a percentage: after 512
                            // of 2048 bytes, 0.25 gives 25. For an empty file read returns -1 at
                            // once, so a zero size never reaches this division.
                            float percet = length / Float.valueOf(pathSize);
                            Log.d(TAG, "percet =" + percet);
                            int progress = Math.round(percet * 100);
                            Log.d(TAG, "progress =" + progress);
                            //更新进度条
                            if (uiMessenger != null) {
                                Log.d(TAG, "uiMessenger != null");
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = progress;
                                // what=0 carries the percentage, 0 to 100, in obj.
                                uiMessenger.send(msg);
                            }
                        }
                        Log.d(TAG, " send file finish  length =" + (length - "1".getBytes("GBK").length));

                        //文件发送完成
                        if (uiMessenger != null) {
                            Log.d(TAG, "uiMessenger != null");
                            Message msg = new Message();
                            msg.what = 0;
                            // obj 101 lies above every progress value, so it marks completion on
                            // the same what=0 channel.
                            msg.obj = 101;
                            uiMessenger.send(msg);
                        }
                        fileInputStream.close();
                }else {
                    Log.d(TAG, "fileInputStream == null" );
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop goes back to waiting.
                e.printStackTrace();
                Log.d(TAG, "InterruptedException " + e.getMessage().toString());
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException and is caught here first, so a file
                // removed after notifySendNewFile checked it is logged without handlerError or any
                // UI message.
                e.printStackTrace();
                Log.d(TAG, "FileNotFoundException " + e.getMessage().toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "IOException " + e.getMessage());
                // Marks the connection down and reports failure to the UI.
                handlerError();
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // Closes the file and clears the field on every path, failures included, so each
                // transfer opens its own stream.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fileInputStream = null;
                }
            }

            Log.d(TAG, "synchronized end" );
        }
    }

    private void handlerError() {
        // Clears the shared connecting flag on ClientThread, drops the stream and sends a what=1
        // message with no obj.
        ClientThread.isConnecting = false;
        //界面上显示文件传输失败
        outputStream = null;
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

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    // 发送新的文件消息
    public synchronized void notifySendNewFile(List<FileInfo> fileInfos, boolean isCopyOrMove) {
        // With isCopyOrMove false the stored list is reused, so the first call must pass true or
        // this.fileInfos is still null when its size is read below.
        if(isCopyOrMove)  this.fileInfos = new ArrayList<FileInfo>(fileInfos);

        Log.d(TAG, "notifySendNewFile   fileInfos = " + this.fileInfos);
        Log.d(TAG, "notifySendNewFile   fileInfos size = " + this.fileInfos.size());

        if (this.fileInfos.size() > 0) {
            // The path is DocApplication.pathDcim, then the first entry's fid, then ".png"; with
            // fid 42 it ends in "42.png".
            newPath = DocApplication.pathDcim + this.fileInfos.get(0).getFid() + ".png";
            Log.d(TAG, "notifySendNewFile   path = " + newPath);

            // A missing file returns before notifyAll, so run keeps waiting and the UI hears
            // nothing.
            if (StringUtils.isEmpty(newPath) || !new File(newPath).exists()) {
                Log.d(TAG, "file path is probleam ");
                return;
            }
            newPathSize = String.valueOf(new File(newPath).length());
            Log.d(TAG, "notifySendNewFile   newPathSize = " + newPathSize);
            newFileName = this.fileInfos.get(0).getPathChinessAdress();
            String strings[] = newFileName.split("/");
            Log.d(TAG, "notifySendNewFile   newFileName = " + newFileName);
            Log.d(TAG, "strings size = " + strings.length);

            StringBuffer stringBuffer = new StringBuffer();
            // Drops the first path segment and ends each remaining one with "/": "root/docs/scans"
            // gives "docs/scans/" before the name and ".png". A single segment, such as "root/" or
            // an empty string, gives just "/".
            if (strings.length > 1) {
                for (int i = 0; i < strings.length; i++) {
                    if (i != 0) stringBuffer.append(strings[i] + "/");
                }
            } else stringBuffer.append("/");

            newFileName = stringBuffer.toString() + this.fileInfos.get(0).getName() + ".png";
            Log.d(TAG, "notifySendNewFile   newFileName = " + newFileName);
            synchronized (this) {
                // Wakes run only after all three fields are set; run reads them once this method
                // releases the monitor.
                this.notifyAll();
            }
        }
    }
}
