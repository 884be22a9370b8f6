/*
 * Serves as the shared base for the app's screens: onCreate inflates a common layout with a title
 * bar and an optional toolbar, then lets subclasses supply content through the createContentView
 * and createContentFragment hooks, and switchFragment shows that content inside the content
 * container. It also runs the app update flow. checkUpdate asks the server for a newer version,
 * and a dialog offers the update. loadFile then downloads the package, drives the progress dialog,
 * checks that the file carries this app's package name and signatures, and starts the system
 * installer. When the calling activity is SplashActivity, the no-update and failure paths send
 * CHECK_VERSION_FINISH to its static handler instead of showing a toast.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bdreceiver.InstallReceiver;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.CheckVersionResponse;
import com.renrevik.doc.classification.docclassification.tinker.network.RequestCenter;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDownloadListener;
import com.renrevik.doc.classification.docclassification.ui.widgets.SwipeRrefreshFragment;
import com.renrevik.doc.classification.docclassification.ui.widgets.TitleBar;
import com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow.DialogPopupWindow;
import com.renrevik.doc.classification.docclassification.util.ActivityManager;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StatusBarUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity
{
	/**
	 * Message sent to SplashActivity.handler when a version check ends without offering an update,
	 * so the splash screen can move on.
	 */
	public static final int CHECK_VERSION_FINISH = 0;
	public static final int REQUEST_PERMISSON_FINISH = 1;

	protected FragmentManager fragmentManager;
	protected TitleBar titleBar;
	public LinearLayout rootLayout;
	private LinearLayout contentLayout;
	private Toolbar toolbar;
	/**
	 * The fragment currently shown in the content container; switchFragment compares against it
	 * and hides it when another fragment becomes current.
	 */
	private SwipeRrefreshFragment content_fragment;

	private static final String TAG = "BaseActivity";
	private MaterialDialog materialDialog;
	private Handler handler = new Handler();
	private String NetUrl;

	/**
	 * Id returned by DownloadManager.enqueue; the observer filters its query by this id so it
	 * reads only this download's row.
	 */
	private long lastDownloadId = 0L;
	/**
	 * Download provider URI, observed together with its descendants so changes to the download
	 * rows reach DownloadChangeObserver.onChange.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	private DownloadChangeObserver downloadObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//防止从启动器重复打开
		if (!isTaskRoot()) {
			Log.d(TAG , "!this.isTaskRoot()");
			Intent intent = getIntent();
			if (intent != null) {
				Log.d(TAG , "intent != null");
				String action = intent.getAction();
				// A non-root activity started by a launcher MAIN intent means the task already
				// exists, so this instance finishes; the return skips all layout setup on the
				// finishing activity.
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action) ) {
					Log.d(TAG , "CATEGORY_LAUNCHER");
					finish();
					return;
				}
			}
		}else {
			Log.d(TAG , "this.isTaskRoot()");
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The window feature must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		// Registers this screen in the app-wide activity list; onDestroy removes it again.
		ActivityManager.getInstance().addActivity(this);

		fragmentManager = getSupportFragmentManager();
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		titleBar = (TitleBar) findViewById(R.id.titlebar_layout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar is optional in the layout; only when it exists does it become the action bar
		// with a back indicator, which onOptionsItemSelected turns into finish().
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			ActionBar actionbar = getSupportActionBar();
			actionbar.setHomeAsUpIndicator(R.mipmap.ic_back);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		// The return value is ignored, so a subclass must add its own views to the passed
		// container.
		createContentView(contentLayout);
		// Right after this assignment content_fragment equals the new fragment, so switchFragment
		// skips the hide step and only adds it, because it is not yet attached.
		content_fragment = createContentFragment();
		if (content_fragment != null)
		{
			switchFragment(content_fragment);
		}

		StatusBarUtil.setColor(this, getResources().getColor(R.color.color_17a9ff), 0);
		// Runs last, after every view above is found, so subclass overrides can use titleBar and
		// the content.
		initTitleBar();

	}

	public Toolbar getToolBar()
	{
		return toolbar;
	}

	public TitleBar getTitleBar()
	{
		return titleBar;
	}

	/**
	 * Empty hook that subclasses override to configure titleBar.
	 */
	protected void initTitleBar()
	{
	}

	protected View createContentView(ViewGroup viewGroup)
	{
		return null;
	}

	/**
	 * Returning null leaves the content container without a fragment.
	 */
	protected SwipeRrefreshFragment createContentFragment()
	{
		return null;
	}

	protected void switchFragment(@NonNull SwipeRrefreshFragment destFragment)
	{
		// Returns early only when the target is both current and attached; a current but
		// unattached fragment, as after onCreate, still has to be added.
		if ((content_fragment == destFragment) && destFragment.isAdded())
		{
			// 此时不需要操作
			return;
		}
		else
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The previous fragment is hidden rather than removed, so its views and state stay.
			// For example, switching from A to B hides A and adds B, and switching back to A hides
			// B and only shows A.
			if (content_fragment != null && destFragment != content_fragment)
			{
				transaction.hide(content_fragment);
			}
			if (destFragment.isAdded())
			{
				transaction.show(destFragment);
			}
			else
			{
				transaction.add(R.id.content_layout, destFragment);
			}
			transaction.commit();
			// Recorded after commit so the next call compares against the fragment now being
			// shown.
			content_fragment = destFragment;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration made in onCreate before the activity is torn down.
		if (ActivityManager.listActivity != null)
		{
			ActivityManager.listActivity.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * 检查版本
	 */
	public void checkUpdate(final Activity activity , final boolean isShow)
	{


			// On Android 8.0 and later, the install-packages permission is requested with code
			// 1000 when it is missing. The request is asynchronous, so the version query below is
			// sent without waiting for the answer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
				Log.d(TAG , "haveInstallPermission ="+haveInstallPermission);
				//权限还没有授予，需要申请权限
				if (!haveInstallPermission) {
					Log.d(TAG , "requestPermissions  REQUEST_INSTALL_PACKAGES");
					//申请安装包权限
					ActivityCompat.requestPermissions(this , new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES} , 1000);
				}
			}

			// Handles the version query result. A successful reply with a null resultObj means no
			// newer version. A resultObj holds the new version's details. Errors and unsuccessful
			// replies end the check with a failure toast.
			VolleyUtil volleyUtil = new VolleyUtil(activity , new VolleyUtil.NetWorkCallback()
			{
				@Override
				public void onResponse(JSONObject jsonResult , boolean isSuccess , String result)
				{
					if (isSuccess)
					{
						try
						{
							if (jsonResult.isNull("resultObj"))
							{
								// The splash screen gets a handler message instead of a toast so
								// it can continue its own startup.
								if(activity instanceof SplashActivity){
									if(SplashActivity.handler != null){
										SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
									}
								}else{
									Toast.makeText(DocApplication.app , R.string.str_is_latest_version , Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								JSONObject resJson = jsonResult.getJSONObject("resultObj");
								if (resJson != null)
								{
									// Parses the version record with Gson; it fills the dialog
									// text and is later handed to loadFile for the download.
									final CheckVersionResponse response = GSonUtil.createGSon()
																				  .fromJson(resJson.toString() , CheckVersionResponse.class);

									StringBuffer sb = new StringBuffer();
									sb.append("更新版本：" + response.getVersionctVersion() + "\n");
									// The creation time arrives as a numeric string and is parsed
									// to a double before Utils.getShortTime formats it.
									sb.append("更新时间：" + Utils.getShortTime(Double.valueOf(response.getVersionctCreatetime())
																				.doubleValue()) + "\n");
									sb.append("\n");
									sb.append(response.getVersionctNote() + "\n");
									final DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(LayoutInflater.from(BaseActivity.this)
																															.inflate(R.layout.dialog_pick_layout , null) , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT , true , BaseActivity.this , BaseActivity.this);
									dialogPopupWindow.setText("检测到新版本！\n\n" + sb.toString())
													 .setNegativeBtn("下次再说" , new View.OnClickListener()
													 {
														 @Override
														 public void onClick(View v)
														 {
															 // On the splash screen, declining closes every
															 // activity in ActivityManager's list; on other
															 // screens it only closes the dialog.
															 if(activity instanceof SplashActivity){
																 ActivityManager.getInstance().finishAllActivity();
															 }else{
																 dialogPopupWindow.dismiss();
															 }
														 }
													 })
													 .setPositiveBtn("立即更新" , new View.OnClickListener()
													 {
														 @Override
														 public void onClick(View v)
														 {
															 // initView must run before loadFile because it
															 // creates materialDialog, which the download
															 // callbacks update and dismiss.
															 initView();
															 loadFile(response);
															 dialogPopupWindow.dismiss();
														 }
													 }).show(getWindow().getDecorView());
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();

							if(activity instanceof SplashActivity){
								if(SplashActivity.handler != null){
									SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
								}
							}

							Log.d(TAG , "JSONException e");

							Toast.makeText(DocApplication.app , "更新失败" , Toast.LENGTH_SHORT).show();;
						}
					}
					else
					{

						if(activity instanceof SplashActivity){
							if(SplashActivity.handler != null){
								SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
							}
						}

						Log.d(TAG , "  isSuccess = false");

						Toast.makeText(DocApplication.app , "更新失败" , Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onErrorResponse(VolleyError volleyError)
				{

					if(activity instanceof SplashActivity){
						if(SplashActivity.handler != null){
							SplashActivity.handler.sendEmptyMessage(CHECK_VERSION_FINISH);
						}
					}
					Log.d(TAG , "onErrorResponse");

					Toast.makeText(DocApplication.app , "更新失败" , Toast.LENGTH_SHORT).show();
				}
			});
			// Reloads the stored account info from shared preferences into the application-wide
			// field before the request is sent.
			DocApplication.accountInfo = GSonUtil.createGSon()
												 .fromJson(SharedPreferenceUtil.getSahrePreference(this , AccountInfo.localStorageKey) , AccountInfo.class);
			// The query carries this build's version code and osType=0; isShow is passed for both
			// of the last two arguments.
			volleyUtil.getFromService("versionNow=" + DocApplication.app.getAppVersionCode() + "&osType=0" ,
					"http://app-server.example/archive/appVersion/queryMaxVersion.do" , null , activity , isShow , isShow);
	}

	/**
	 * Queues the package with the system DownloadManager and registers DownloadChangeObserver to
	 * follow its progress; nothing is queued when the version record has no download address.
	 */
	private void initDownLoad(CheckVersionResponse response){
		Log.d(TAG , "initDownLoad");
		NetUrl = response.getVersionctUri();
		if(!TextUtils.isEmpty(NetUrl) && NetUrl.split("/") != null){
			Log.d(TAG , "initDownLoad 11111");
			//得到下载管理器
			DownloadManager dowanloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			//指定下载地址
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(NetUrl));
			//设置保存路径
			request.setDestinationInExternalFilesDir(BaseActivity.this, getApplicationContext().getCacheDir().getAbsolutePath() , "offlinepay.apk");
			request.setTitle("眯谜米密" + response.getVersionctVersion());
			request.setDescription(response.getVersionctNote());
			request.setMimeType("application/vnd.android.package-archive");
			//设置允许使用的网络类型，这里是移动网络和wifi都可以
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.allowScanningByMediaScanner();
			request.setVisibleInDownloadsUi(true);
			//添加一个下载任务
			 lastDownloadId = dowanloadmanager.enqueue(request);
			downloadObserver =  new DownloadChangeObserver(handler);
			getContentResolver().registerContentObserver(CONTENT_URI,true, downloadObserver);
		}
	}

	/**
	 * Runnable that calls initDownLoad with the version record it was given, on whichever thread
	 * runs it.
	 */
	public class DownLoadTask  implements Runnable{

		private CheckVersionResponse response;
		public DownLoadTask (CheckVersionResponse response){
			this.response =  response;
		}
		@Override
		public void run() {
			initDownLoad(response);
		}
	}

	/**
	 * Created with the activity's handler, so onChange runs on that handler's thread and can
	 * update materialDialog directly.
	 */
	class DownloadChangeObserver extends ContentObserver{

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d(TAG ,"onChange");
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(lastDownloadId);
			DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = dManager.query(query);
			if (cursor!=null && cursor.moveToFirst()){
				int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int currentColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				int totalSize = cursor.getInt(totalColumn);
				Log.d(TAG , "totalSize ="+ totalSize);
				int currentSize = cursor.getInt(currentColumn);
				Log.d(TAG , "currentSize ="+ currentSize);
				// The float cast avoids integer division. For example, 512 of 2048 bytes gives
				// 0.25 and a progress of 25.
				float percent = (float)currentSize/totalSize;
				int progress = Math.round(percent * 100);
				materialDialog.setProgress(progress);
				// Only a rounded value of exactly 100 closes the dialog; 99.6 percent already
				// rounds to 100.
				if(progress == 100){
					Log.d(TAG , "progress == 100");
					materialDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Registers an InstallReceiver for download-complete broadcasts and shows a non-cancelable
	 * progress dialog on a 0 to 100 scale. The dialog is built only while materialDialog is still
	 * null.
	 */
	private void initView(){

		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		InstallReceiver installReceiver = new InstallReceiver();
		registerReceiver(installReceiver , intentFilter);

		if(materialDialog == null){
			materialDialog = new MaterialDialog.Builder(this)
					.title("版本升级")
					.content("正在下载安装包，请稍候")
					.progress(false , 100 , false)
					.cancelable(false)
					.show();
			materialDialog.getContentView().setBackgroundResource(R.drawable.code_text_bg);
		}
	}

	/**
	 * Downloads the package into the external cache directory through RequestCenter and mirrors
	 * progress into materialDialog. On success it hands the file to the installer only after the
	 * signature check passes.
	 */
	public void loadFile(final CheckVersionResponse response)
	{
		Log.d(TAG , "loadFile");
		Log.d(TAG , "url ="+ response.getVersionctUri());
		Log.d(TAG ,"path =" + getApplicationContext().getCacheDir().getAbsolutePath() + "/docclassification.apk");
		RequestCenter.downloadFile(response.getVersionctUri() ,
				getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/docclassification.apk" ,
				new DisposeDownloadListener(){
					@Override
					public void onProgress(int progress) {
						Log.d(TAG , "onProgress --->progrss ="+ progress);
						materialDialog.setProgress(progress);
					}

					@Override
					public void onSuccess(Object responseObj, boolean isSuccess, String json) {
						Log.d(TAG , "onSuccess --->isSuccess ="+ isSuccess);
						Log.d(TAG , "onSuccess --->json ="+json);

						// Both onSuccess and onFailure dismiss the dialog first, so it does not
						// stay open after the download ends.
						if(materialDialog != null && materialDialog.isShowing()){
							materialDialog.dismiss();
						}
						if(isSuccess){
							File downloadFile = (File) responseObj;
							// A file whose package name or signatures differ from the installed
							// app is refused with a toast; a null file leads to no action.
							if (downloadFile != null && !isSignedLikeThisApp(downloadFile))
							{
								Log.d(TAG , "apk signature mismatch");
								Toast.makeText(DocApplication.app , "更新失败" , Toast.LENGTH_SHORT).show();
							}
							else if (downloadFile != null)
							{
								Intent install = new Intent(Intent.ACTION_VIEW);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
											Log.d(TAG ,">= 24");
											install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											Uri apkFileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+ ".fileprovider", downloadFile);//在AndroidManifest中的android:authorities值
											install.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
										}else {
											Log.d(TAG , "< 24");
											install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											install.setDataAndType(Uri.parse("file://" + downloadFile.toString()), "application/vnd.android.package-archive");
										}
								install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(install);
							}
						}
					}

					@Override
					public void onFailure(Object reasonObj) {
						Log.d(TAG ,"onFailure");
							if(materialDialog != null && materialDialog.isShowing()){
								materialDialog.dismiss();
							}
					}
				},"正在保存...",this,false,true);
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and has the same signature set as the installed app. Comparing HashSets
	 * ignores order, so [A, B] matches [B, A], while [A] does not match [A, B].
	 */
	private boolean isSignedLikeThisApp(File apk)
	{
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath() , PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName() , PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
			{
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the installed package cannot be looked up, the result is treated as no match.
			return false;
		}
	}

	/**
	 * 改变返回键
	 *
	 * @param drawable 资源id
	 */
	protected void setMeau(int drawable)
	{
		getSupportActionBar().setHomeAsUpIndicator(drawable);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Writes the title to the support action bar that onCreate set up from the toolbar.
		getSupportActionBar().setTitle(title);
	}

	/**
	 * item的点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			// The toolbar's up button closes the screen; the item still goes to the superclass
			// afterwards.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event)
	{
		// Back and menu keys fall through to the default handling unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{

		}
		else if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			// For the home key code, starts the launcher's home activity and then continues with
			// the default handling.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode , event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reports the resume to the statistics service after the superclass has resumed.
		StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		// The pause is reported before super.onPause, mirroring the order used in onResume.
		StatService.onPause(this);
		super.onPause();
	}

}
