/*
 * An Android Application subclass that prepares process-wide state in static fields when the app
 * starts. It restores the saved account from shared preferences, creates a Volley request queue
 * and the database manager, and makes the image folders under the public Pictures directory. It
 * also starts and binds the upload service and swaps Messengers with it, then starts OCR token
 * setup. The static initWebSocket opens a lasting socket that forces a logout on one server
 * message. It reads accountInfo and app, so it must run only after onCreate has set app and
 * accountInfo is non-null. Helper methods return version data and load network images through a
 * shared ImageLoader backed by a BitmapCache.
 */
package com.renrevik.doc.classification.docclassification.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.UserInfo;
import com.renrevik.doc.classification.docclassification.db.DBManager;
import com.renrevik.doc.classification.docclassification.service.SendFileService;
import com.renrevik.doc.classification.docclassification.util.BitmapCache;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.QueueManager;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.UploadHandler;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketManager;
import com.zhangke.websocket.WebSocketSetting;
import com.zhangke.websocket.response.ErrorResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.framing.Framedata;

/**
 * Most shared state is held in public static fields that other classes read directly. onCreate
 * fills them, so code that reads them before the Application is created sees null or empty values.
 */
public class DocApplication extends Application {

    public DocApplication() {
        super();
    }

    public static final String HOUZHOU = "me";

    public static final int NORMAL_USER=0;
    public static final int PROFRESSION_USER=1;
    public static final int NOT_MONEY_USER=2;
    public static final  String MAXDEPTH="maxDepth";
    /**
     * warning
     * 以下  全局变量 + static 会引起内存泄漏
     * */

    //手机摄像头拍摄所得图片路径
    public static String pathDcim;
    //压缩之后的图片
    public static String pathDcimCache;
    //裁剪后的图片存放路径
    public static String pathOther;
    private static final String TAG="DocApplication";
    private ImageLoader loader;
    private final String load="-----BEGIN CERTIFICATE-----\n" +
            "MIIEBzCCA3CgAwIBAgIBADANBgkqhkiG9w0BAQQFADCBlDELMAkGA1UEBhMCVVMxCzAJBgNVBAgT\n" +
            "AldBMSEwHwYDVQQKExhVbml2ZXJzaXR5IG9mIFdhc2hpbmd0b24xFDASBgNVBAsTC1VXIFNlcnZp\n" +
            "Y2VzMRcwFQYDVQQDEw5VVyBTZXJ2aWNlcyBDQTEmMCQGCSqGSIb3DQEJARYXaGVscEBjYWMud2Fz\n" +
            "aGluZ3Rvbi5lZHUwHhcNMDMwMjI1MTgyNTA5WhcNMzAwOTAzMTgyNTA5WjCBlDELMAkGA1UEBhMC\n" +
            "VVMxCzAJBgNVBAgTAldBMSEwHwYDVQQKExhVbml2ZXJzaXR5IG9mIFdhc2hpbmd0b24xFDASBgNV\n" +
            "BAsTC1VXIFNlcnZpY2VzMRcwFQYDVQQDEw5VVyBTZXJ2aWNlcyBDQTEmMCQGCSqGSIb3DQEJARYX\n" +
            "aGVscEBjYWMud2FzaGluZ3Rvbi5lZHUwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALwCo6h4\n" +
            "T44m+7ve+BrnEqflqBISFaZTXyJTjIVQ39ZWhE0B3LafbbZYju0imlQLG+MEVAtNDdiYICcBcKsa\n" +
            "pr2dxOi31Nv0moCkOj7iQueMVU4E1TghYIR2I8hqixFCQIP/CMtSDail/POzFzzdVxI1pv2wRc5c\n" +
            "L6zNwV25gbn3AgMBAAGjggFlMIIBYTAdBgNVHQ4EFgQUVdfBM8b6k/gnPcsgS/VajliXfXQwgcEG\n" +
            "A1UdIwSBuTCBtoAUVdfBM8b6k/gnPcsgS/VajliXfXShgZqkgZcwgZQxCzAJBgNVBAYTAlVTMQsw\n" +
            "CQYDVQQIEwJXQTEhMB8GA1UEChMYVW5pdmVyc2l0eSBvZiBXYXNoaW5ndG9uMRQwEgYDVQQLEwtV\n" +
            "VyBTZXJ2aWNlczEXMBUGA1UEAxMOVVcgU2VydmljZXMgQ0ExJjAkBgkqhkiG9w0BCQEWF2hlbHBA\n" +
            "Y2FjLndhc2hpbmd0b24uZWR1ggEAMAwGA1UdEwQFMAMBAf8wKwYDVR0RBCQwIoYgaHR0cDovL2Nl\n" +
            "cnRzLmNhYy53YXNoaW5ndG9uLmVkdS8wQQYDVR0fBDowODA2oDSgMoYwaHR0cDovL2NlcnRzLmNh\n" +
            "Yy53YXNoaW5ndG9uLmVkdS9VV1NlcnZpY2VzQ0EuY3JsMA0GCSqGSIb3DQEBBAUAA4GBAIn0PNmI\n" +
            "JjT9bM5d++BtQ5UpccUBI9XVh1sCX/NdxPDZ0pPCw7HOOwILumpulT9hGZm9Rd+W4GnNDAMV40we\n" +
            "s8REptvOZObBBrjaaphDe1D/MwnrQythmoNKc33bFg9RotHrIfT4EskaIXSx0PywbyfIR1wWxMpr\n" +
            "8gbCjAEUHNF/\n" +
            "-----END CERTIFICATE-----";
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the static initWebSocket and the static service callbacks reach the
        // Application only through this field.
        app=this;
        cache = new BitmapCache();
        // The loader is built on the queue from QueueManager, not on the requestQueue created
        // below. It keeps decoded bitmaps in the cache field, so every loadNetImage call shares
        // one cache.
        loader  = new ImageLoader(QueueManager.getManager(this).getRequestQueue(),cache);
        //用户信息  因为每个activity都有可能用到   因此放一起  做一个static变量
        String jtr  = SharedPreferenceUtil.getSahrePreference(this,AccountInfo.localStorageKey);
        // With no saved JSON, accountInfo is not assigned here and keeps its current value, null
        // on a fresh process, which callers read as logged out.
        if(!StringUtils.isEmpty(jtr)) {
            accountInfo = GSonUtil.createGSon().fromJson(jtr,AccountInfo.class);
            // Saved JSON may lack these fields, for example from an older save. They are set to
            // "0" so later string comparisons don't meet null.
            if(StringUtils.isEmpty(accountInfo.getAccountType())){
                accountInfo.setAccountType("0");
            }
            if(StringUtils.isEmpty(accountInfo.getBetaType())){
                accountInfo.setBetaType("0");
            }
        }
        Log.d(TAG,"accountInfo ="+accountInfo);
        //网络请求队列
        requestQueue = Volley.newRequestQueue(app);
        //全局  数据库管理器
        dbManager = DBManager.getInstance(app);
        //图片存储路径
        String pDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                File.separator+"doclassification"+File.separator;
        // Each path ends with a separator, so callers can append a file name directly, for example
        // pathDcim + "a.jpg".
        pathDcim=pDir+"realPicture"+File.separator;

        pathDcimCache = pDir+"cachPicture"+File.separator;
        pathOther=pDir+"others"+File.separator;
        Log.d(TAG,"pDir ="+ pDir);
        Log.d(TAG,"pathDcim ="+ pathDcim);
        Log.d(TAG,"pathDcimCache ="+ pathDcimCache);
        // mkdir makes one level only, so the parent pDir must be made before the three subfolders
        // or their mkdir calls fail. Return values are ignored, and a failed mkdir surfaces later
        // as a file write error.
        if(!new File(pDir).exists()){
            new File(pDir).mkdir();
        }
        if(!new File(pathDcim).exists()){
            new File(pathDcim).mkdir();
        }
        if(!new File(pathDcimCache).exists()){
            new File(pathDcimCache).mkdir();
        }
        if(!new File(pathOther).exists()){
            new File(pathOther).mkdir();
        }
        //intent服务
        final Intent serviceIntent = new Intent(this,SendFileService.class);
        // Starting the service and then binding it keeps it alive apart from the binding. The bind
        // triggers serviceConnection, which sets up the Messenger pair. BIND_AUTO_CREATE creates
        // the service if the start has not run yet.
        startService(serviceIntent);
        bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE);
        // The reflection helper runs only on API 28 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }

        // Token setup is asynchronous, and both results are only logged, so an OCR failure does
        // not stop startup. OCR calls made before onResult may not have a token yet.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，返回AccessToken对象
                Log.d(TAG,"initAccessToken suuccess");
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败，返回OCRError子类SDKError对象
                Log.d(TAG,"initAccessToken failed  -->"+error.toString());
            }
        }, getApplicationContext());
    }
    //全局网络请求队列
    public static RequestQueue requestQueue;
    //应用用户信息
    public static AccountInfo accountInfo;
    public static UserInfo curUser;
    //数据库管理器
    public static DBManager dbManager;
    //只存原图 某些特殊界面删除图片用于显示
    public static List<byte[]> images = new ArrayList<>();
    public static List<byte[]> realImages=new ArrayList<byte[]>();
    public static List<String> names = new ArrayList<>();
    public static List<String> singleNames = new ArrayList<>();

    public BitmapCache cache;

    public static DocApplication app;
    /**
     * Stays null until onServiceConnected runs, and goes back to null on disconnect, so senders
     * must check it first.
     */
    public static Messenger serviceMessenger;
    public static Messenger uiMessenger;
    /**
     * Receives the service's replies. It is reached through uiMessenger, which is handed to the
     * service as replyTo.
     */
    public static UploadHandler handler = new UploadHandler();

    public static SendFileService sendFileService;




    /**
     * A static instance is used because the Application binds only once. It links the service's
     * handler and the static UploadHandler in both directions.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG,"onServiceConnected");
            // The cast works only when the binder comes from a service in the same process, where
            // onBind returns the local SBinder object.
            sendFileService = ((SendFileService.SBinder)service).getServiceInstance();
            serviceMessenger = new Messenger(sendFileService.handler);
            // The empty message carries no data. Its replyTo gives the service the UI-side
            // Messenger, so the service can report upload progress back to handler.
            Message msg = new Message();
            uiMessenger = new Messenger(handler);
            msg.replyTo = uiMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(TAG,"RemoteException"+e.getMessage().toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"onServiceDisconnected");
            // uiMessenger is kept, since it wraps the local handler and is rebuilt on the next
            // connect.
            sendFileService = null;
            serviceMessenger = null;
        }
    };
    /**
     * Requires a non-null accountInfo, as its id goes into the URL. Each call builds a new setting
     * and calls WebSocketHandler.init and start, and adds another listener.
     */
    public static void initWebSocket(){
        WebSocketSetting socketSetting = new WebSocketSetting();
        String connectUrl = VolleyUtil.serverUrl("ws://203.0.113.10/archive/socketLoginServer"+"?userId="
                +accountInfo.getId()+"&deviceId="+ Build.SERIAL).replaceFirst("^http", "ws");
        Log.d(TAG,"url="+connectUrl);
        socketSetting.setConnectUrl(connectUrl);//必填
        // 1000 * 15 gives a 15000 ms connect timeout.
        socketSetting.setConnectTimeout(1000 * 15);//设置连接超时时间
        socketSetting.setConnectionLostTimeout(60);
        //设置断开后的重连次数
        socketSetting.setReconnectFrequency(60);
        //网络变化时是否重连
        socketSetting.setReconnectWithNetworkChanged(true);
        //获取WebSocketManager
        WebSocketManager manager = WebSocketHandler.init(socketSetting);

        //开启长连
        manager.start();

        // Registered on the Application context so the receiver lives as long as the process,
        // which the reconnect-on-network-change setting relies on.
        WebSocketHandler.registerNetworkChangedReceiver(app);
        //添加socket监听
        manager.addListener(new SocketListener() {
            @Override
            public void onConnected() {
                Log.d(TAG,"onConnected");

            }

            @Override
            public void onConnectFailed(Throwable e) {
                Log.d(TAG,"onConnectFailed");

            }

            @Override
            public void onDisconnect() {
                Log.d(TAG,"onDisconnect");

            }

            @Override
            public <T> void onMessage(String message, T data) {
                Log.d(TAG,"onMessage --->"+"message ="+message);
                // The match is on the exact text, which reports that the account signed in on
                // another device and this one was logged out. Any other text message is only
                // logged.
                if(message.equals("您的账号已在其它设备登录，本设备已被强制退出")){
                    // The saved account is cleared before any screen closes, so a cold start
                    // afterwards also finds no stored login.
                    SharedPreferenceUtil.removeSharedPreference(app, AccountInfo.localStorageKey);
                    accountInfo = null;
                    com.renrevik.doc.classification.docclassification.util.ActivityManager.getInstance().finishAllActivity();
                    Intent intent = new Intent(app, LoginActivity.class);
                    intent.putExtra("type", "out");
                    // NEW_TASK is required because the Intent is started from the Application
                    // context, not an Activity. CLEAR_TASK clears any remaining task, so Back
                    // cannot return to a logged-in screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    app.startActivity(intent);
                }
            }

            @Override
            public <T> void onMessage(ByteBuffer bytes, T data) {
                Log.d(TAG,"onMessage --->"+"ByteBuffer=");
            }

            @Override
            public void onPing(Framedata f) {
                Log.d(TAG,"onPing");
            }

            @Override
            public void onPong(Framedata f) {
                Log.d(TAG,"onPong");
            }

            @Override
            public void onSendDataError(ErrorResponse errorResponse) {
                Log.d(TAG,"onSendDataError");
            }
        });

    }
    /**
     * Called only from onCreate on API 28 and above. Each reflection step has its own try block,
     * so a failure in one does not skip the other, and any exception is printed, not thrown.
     */
    private void closeAndroidPDialog(){
        Log.d(TAG,"closeAndroidPDialog");
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gets the process's ActivityThread through its static currentActivityThread method,
        // invoked with a null receiver. It then sets that object's private mHiddenApiWarningShown
        // field to true.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * Returns "1.0.0" if the package lookup throws NameNotFoundException. Otherwise it returns the
     * manifest versionName, which may itself be null if none is declared.
     */
    public String getAppVersion() {
        PackageManager manager = this.getPackageManager();
        String versionName = "1.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Falls back to 1 when the lookup fails. Otherwise it returns the manifest versionCode.
     */
    public int getAppVersionCode() {
        PackageManager manager = this.getPackageManager();
        int versionCode = 1;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Takes the text after the last '/' as the file name. A URL with no '/' gives lastIndexOf -1,
     * so the whole string is used. A null pURL throws NullPointerException at the substring call.
     */
    public void loadNetImage(Context mContext,NetworkImageView imageView,String pURL){
            //默认图设为app图标
        imageView.setDefaultImageResId(R.mipmap.app_icon);
        Log.d(TAG,"uri ="+pURL);

        Log.d(TAG,pURL.substring(pURL.lastIndexOf("/")+1,pURL.length()));
        if(pURL.substring(pURL.lastIndexOf("/")+1,pURL.length())
                .equals("null")){
            Log.d(TAG,"== null");
            imageView.setDefaultImageResId(R.mipmap.app_icon);
        }else{
            Log.d(TAG,"!= null");

            imageView.setImageUrl(pURL,loader);
        }
    }
    private SSLSocketFactory initSSLSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream is = new ByteArrayInputStream(load.getBytes());
            Certificate ca;

            try {
                ca = cf.generateCertificate(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            socketFactory = sslContext.getSocketFactory();


        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return socketFactory;
    }

}
