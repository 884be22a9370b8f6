/*
 * Shows the user's document tree from the local database in a RecyclerView and lets the user
 * browse folders, filter by time, select entries, copy, move, delete, rename or save them, and
 * upload images to a PC over a socket. Database reads and file changes run in GreenDaoTask while a
 * LoadingDialog is shown, and the task hands that dialog to the adapter's list helper. Uploads go
 * through SendFileService, which is started and bound in onCreate. The service replies through a
 * Messenger to the handler, which drives a progress dialog from the fields sum, fileNum and
 * newFileName. The bottom action bar sets fileChangeType first and the confirm button then reads
 * it to pick the background job, so those two clicks must come in that order.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewDir;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.callback.OnItemLongClickListener;
import com.renrevik.doc.classification.docclassification.callback.OnItemSelectListener;
import com.renrevik.doc.classification.docclassification.service.ClientThread;
import com.renrevik.doc.classification.docclassification.service.SendFileService;
import com.renrevik.doc.classification.docclassification.tinker.network.RequestCenter;
import com.renrevik.doc.classification.docclassification.tinker.network.listener.DisposeDataListener;
import com.renrevik.doc.classification.docclassification.ui.activity.MainActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageActivity;
import com.renrevik.doc.classification.docclassification.ui.adapter.MyDocAdapter;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.CommonDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.DoubleDatePickerDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.MoreDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.PickLabDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.RenameDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.SocketDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for nearly everything on this screen: pull-to-refresh and load-more, the
 * bottom bar and dialog buttons, item click, long click and selection callbacks from MyDocAdapter,
 * new-folder creation and network responses. Most callbacks change adapter state and then redraw
 * the toolbar, title and bottom bars to match the adapter's current mode.
 */
public class TwitterRecyclerFragment extends BaseToolbarFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, OnItemClickListener, OnItemLongClickListener, OnItemSelectListener, OnCreateNewDir, VolleyUtil.NetWorkCallback {

    /**
     * Layout modes passed to newInstance and stored under "LAYOUT_MANAGER_TYPE". init maps them to
     * a linear list, a two-column grid or a two-column vertical staggered grid, while the toolbar
     * toggle only switches between linear and grid.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    private static final String TITLE = "我的文档";
    private static final String TAG = TwitterRecyclerFragment.class.getSimpleName();
    /**
     * Static, so every instance of this fragment sees the same service once any of them has bound.
     * It is set in onServiceConnected and cleared in onServiceDisconnected, and the sync button
     * rebinds when it finds it null.
     */
    private static SendFileService sendFileService;
    /**
     * Owns the shown list, the selection, the current folder id, the two breadcrumb lists and the
     * mode flags (root, check mode, time list, folder select) from which back navigation and
     * toolbar state are derived.
     */
    public MyDocAdapter mAdapter;
    /**
     * Bounds of the time filter, written by the date dialog as "year/MM/dd HH:mm:00" strings and
     * read by the QUERYTIME background job.
     */
    String startTime;
    String endTime;
    /**
     * Built on the first sync attempt without a connection and reused after that. Its info text is
     * cleared each time it is shown and then carries the connecting and failed messages.
     */
    SocketDialog socketDialog;
    MoreDialog moreDialog;
    /**
     * One-based index of the file being uploaded, shown as the first number of the progress title.
     * It is reset to 1 when a batch ends or the socket drops.
     */
    private int fileNum = 1;
    /**
     * Number of files in the current upload batch, set whenever a batch is queued and shown as the
     * second number of the progress title.
     */
    private int sum = 0;
    /**
     * Two bottom bars share the screen: bottom_layout holds the per-selection actions, and
     * bottom_sc_layout holds the confirm and cancel buttons shown while a copy, move or save
     * target is being chosen.
     */
    private RelativeLayout bottom_sc_layout, delet_layout, move_layout, rename_layout, save_layout, copy_file_layout, sync_file_layout, more_layout;
    private TextView bottom_sure, bottom_cancel;
    private LinearLayout bottom_layout;
    private int mType;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private Menu toolMeau;
    /**
     * Which pending change the confirm button will run. It is set by the copy and move buttons and
     * by createNewFile, then read in the bottom_sure case.
     */
    private FILE_CHANGE_TYPE fileChangeType;
    /**
     * Replaced by a new instance before every run, since an AsyncTask object can execute only
     * once.
     */
    private GreenDaoTask greenDaoTask;
    /**
     * Shared loading dialog, shown before each background job and passed into the list helper
     * calls that run in it.
     */
    private LoadingDialog dialog = null;
    private Messenger serviceMessenger;
    /**
     * Wraps this fragment's handler and travels to the service as replyTo, so the service's
     * messages land in handleMessage.
     */
    private Messenger uiMessenger;
    /**
     * Name of the file now uploading with ".png" appended, taken from the first queued entry and
     * shown in the progress dialog content.
     */
    private String newFileName;
    /**
     * Progress dialog for one upload batch. It is null between batches, built on the first
     * progress message and dropped when the batch ends or the connection drops.
     */
    private MaterialDialog materialDialog;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment and handleMessage runs there. msg.what picks the event and msg.obj
     * carries an Integer, unboxed by the casts below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage ");
            switch (msg.what) {
                // socket connect result
                case 2:
                    Log.d(TAG, "SOCKET_CONNECT_CALLBACK");
                    // 1 means connected and 0 means failed; any other value falls through both
                    // branches and does nothing.
                    int connect = (int) msg.obj;
                    if (connect == 1) {
                        Log.d(TAG, "SOCKET_CONNECT_SUCCESS");
                        if (socketDialog != null && socketDialog.isShowing()) {
                            socketDialog.dismiss();
                            Toast.makeText(getActivity(), "连接PC服务端成功!!!", Toast.LENGTH_SHORT).show();
                        }
                        // A successful connect sends the selection right away, so the user does
                        // not have to press sync again. For a selected folder the children are
                        // found with a LIKE pattern: fid "a1" gives "%a1%", matched against path
                        // addresses with type 1, so every image nested anywhere below the folder
                        // is sent.
                        if (mAdapter.isDirSelect()) {
                            Log.d(TAG, "mAdapter.isDirSelect()");
                            List<FileInfo> fileInfos = new ArrayList<FileInfo>();
                            fileInfos = DocApplication.dbManager.queryUserListByPathAddressAandType("%" + mAdapter.getSelectList().get(0).getFid() + "%", 1);
                            Log.d(TAG, "child fileInfos size =" + String.valueOf(fileInfos.size()));
                            if (fileInfos != null && fileInfos.size() > 0) {
                                // The batch size and first file name are set before queueing so
                                // the first progress message can build the dialog title, for
                                // example "(1/4)" for four children.
                                sum = fileInfos.size();
                                newFileName = fileInfos.get(0).getName() + ".png";
                                sendFileService.clientThread.sendMsgThread.notifySendNewFile(fileInfos, true);
                            } else {
                                Toast.makeText(getActivity(), "这是一个空文件夹！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With plain files selected, the selection list itself is the batch
                            // and its size is the total.
                            sum = mAdapter.getSelectList().size();
                            newFileName = mAdapter.getSelectList().get(0).getName() + ".png";
                            sendFileService.clientThread.sendMsgThread.notifySendNewFile(mAdapter.getSelectList(), true);
                        }
                    } else if (connect == 0) {
                        Log.d(TAG, "SOCKET_CONNECT_FAILED");
                        Toast.makeText(getActivity(), "连接PC服务端失败!!!", Toast.LENGTH_SHORT).show();
                        if (socketDialog != null && socketDialog.isShowing()) {
                            socketDialog.setInfoText("连接失败！！！");
                        }
                    }
                    break;
                // socket disconnected
                case 1:
                    Log.d(TAG, "SOCKET_DISCONNECT_CALLBACK");
                    // After a drop, clearing the queue lets the sync button's busy check pass
                    // again, and resetting the counter makes the next batch start at 1.
                    fileNum = 1;
                    sendFileService.clientThread.sendMsgThread.getFileInfos().clear();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "连接已断开，请重新连接", Toast.LENGTH_SHORT).show();
                    }
                    if (materialDialog != null) {
                        if (materialDialog.isShowing()) {
                            materialDialog.dismiss();
                        }
                        materialDialog = null;
                    }
                    break;
                // upload progress; 101 means the current file is done
                case 0:
                    // Progress can arrive after the fragment has left its activity. The dialog
                    // needs an activity context, so the message is dropped then.
                    if (getActivity() == null) {
                        break;
                    }
                    // Built lazily so one dialog serves a whole batch. It is determinate with a
                    // maximum of 100 and not cancelable, so the back key only reaches the key
                    // listener below.
                    if (materialDialog == null) {
                        Log.d(TAG, "materialDialog == null");
                        materialDialog = new MaterialDialog.Builder(getActivity()).
                                title("文件上传(" + fileNum + "/" + sum + ")")
                                .content("正在上传文件..." + "\n" + newFileName)
                                .progress(false, 100, false)
                                .cancelable(false)
                                .show();
                        materialDialog.getContentView().setBackgroundResource(R.drawable.code_text_bg);
                        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.d(TAG, " onDismiss");
                            }
                        });
                        // On release, the back key opens a confirm dialog instead of closing.
                        // Returning true consumes the event, and every other key returns false so
                        // the dialog handles it as usual. Matching only ACTION_UP keeps one press
                        // from opening two confirm dialogs.
                        materialDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean flag = false;
                                int keyCodes = event.getKeyCode();
                                Log.d(TAG, " onKey  " + event.getKeyCode());
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCodes == KeyEvent.KEYCODE_BACK) {
                                    final CommonDialog commonDialog = new CommonDialog(getActivity());
                                    commonDialog.setTitle("提示").setContent("正在发送图片,需要退出？").setPositiveBtn("退到后台继续发送", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Both dialogs close but materialDialog keeps its
                                            // reference. The upload keeps running in the service,
                                            // and later progress messages still reach the same
                                            // object until the batch-end step clears it.
                                            commonDialog.dismiss();
                                            materialDialog.dismiss();
                                        }
                                    }).setCancelBtn("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            commonDialog.dismiss();
                                        }
                                    }).show();
                                    flag = true;
                                }
                                return flag;
                            }
                        });
                        materialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Log.d(TAG, " onCancel");
                            }
                        });
                    }
                    // Values 0 to 100 are per-file progress; 101 marks the current file as
                    // finished.
                    int progress = (int) msg.obj;
                    materialDialog.setProgress(progress);
                    if (progress == 101) {
                        if (materialDialog != null) {
                            Log.d(TAG, "progress == 101");
                            Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                            // The sender has already dropped the finished file and gone on with the
                            // next one. Queue empty: the batch is done, so the counter resets and the
                            // dialog is dropped. The next batch then builds a new one.
                            if (sendFileService.clientThread.sendMsgThread.getFileInfos().size() <= 0) {
                                fileNum = 1;
                                materialDialog.dismiss();
                                materialDialog = null;
                            } else {
                                // Next file: for example "(1/3)" becomes "(2/3)". The name comes
                                // from the new queue head.
                                fileNum++;
                                newFileName = sendFileService.clientThread.sendMsgThread.getFileInfos().get(0).getName() + ".png";
                                materialDialog.setContent("正在上传文件..." + "\n" + newFileName);
                                materialDialog.setTitle("文件上传(" + fileNum + "/" + sum + ")");
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Links this fragment to SendFileService once binding completes and unlinks it when the
     * service goes away.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected");
            // The cast to SendFileService.SBinder relies on the service returning that local
            // binder from the same process. The instance gives direct access to clientThread and
            // its send and receive threads.
            sendFileService = ((SendFileService.SBinder) iBinder).getServiceInstance();
            serviceMessenger = new Messenger(sendFileService.handler);
            // An empty message whose only payload is replyTo, which hands the service a Messenger
            // for this fragment's handler. Without it the service has no path back to the UI.
            Message msg = new Message();
            uiMessenger = new Messenger(handler);
            msg.replyTo = uiMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.d(TAG, "RemoteException" + e.getMessage().toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected");
            // Clearing both references makes the sync button start and bind the service again on
            // its next press.
            sendFileService = null;
            serviceMessenger = null;
        }
    };
    /**
     * Index of the last clicked entry, saved here because the QUERYDIRCLICK job reads it later on
     * its worker thread.
     */
    private int childPosition;
    private VolleyUtil volleyUtil;
    private GETTYPE gettype;

    /**
     * Stores the layout mode in the arguments so it is back in onCreate after the fragment is
     * recreated.
     */
    public static Fragment newInstance(int gridCount) {
        TwitterRecyclerFragment twitterRecyclerFragment = new TwitterRecyclerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT_MANAGER_TYPE", gridCount);
        twitterRecyclerFragment.setArguments(bundle);
        return twitterRecyclerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to 0, the linear layout.
        mType = getArguments().getInt("LAYOUT_MANAGER_TYPE", 0);
        // The adapter is created before the view, so init can attach it. This fragment is
        // registered for its click, long-click and select callbacks.
        mAdapter = new MyDocAdapter(mType, getActivity(), getActivity());
        mAdapter.setListener(this, this, this);
        Intent intent = new Intent(getActivity(), SendFileService.class);
        // Starting the service before binding keeps it running after unbindService in onDestroy,
        // so an upload in progress is not cut off when this screen goes away.
        getActivity().startService(intent);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_twitter_recycler, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unbindService(serviceConnection);
    }

    /**
     * Finds the views, wires every bottom-bar button to onClick, attaches the layout manager and
     * adapter, and starts the first folder load. The load runs only after the adapter is attached,
     * so the list it fills is the one on screen.
     */
    private void init(View view) {
        setTitle(TITLE);
        bottom_sc_layout = (RelativeLayout) view.findViewById(R.id.bottom_sure_cancel_layout);
        bottom_sure = (TextView) view.findViewById(R.id.bottom_sure);
        bottom_cancel = (TextView) view.findViewById(R.id.bottom_cancel);
        bottom_layout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        rename_layout = (RelativeLayout) view.findViewById(R.id.rename_layout);
        delet_layout = (RelativeLayout) view.findViewById(R.id.delet_layout);
        save_layout = (RelativeLayout) view.findViewById(R.id.save_layout);
        move_layout = (RelativeLayout) view.findViewById(R.id.move_layout);
        more_layout = (RelativeLayout) view.findViewById(R.id.more_file_layout);
        copy_file_layout = (RelativeLayout) view.findViewById(R.id.copy_file_layout);
        sync_file_layout = (RelativeLayout) view.findViewById(R.id.sync_file_layout);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        rename_layout.setOnClickListener(this);
        delet_layout.setOnClickListener(this);
        move_layout.setOnClickListener(this);
        save_layout.setOnClickListener(this);
        copy_file_layout.setOnClickListener(this);
        sync_file_layout.setOnClickListener(this);
        more_layout.setOnClickListener(this);
        bottom_sure.setOnClickListener(this);
        bottom_cancel.setOnClickListener(this);
        // An mType outside the three constants leaves the manager null.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more is switched off. The scroll listener below can still show the footer when the
        // list hits bottom, and onLoadMore then hides it at once.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically with direction 1 is false only when no more content lies
                // below, that is, when the list has reached its end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // The first QUERY reads the children of the adapter's current folder id, with the loading
        // dialog up and handed to the helper.
        greenDaoTask = new GreenDaoTask();
        dialog = new LoadingDialog(getActivity(), R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在加载...");
        dialog.show();
        greenDaoTask.execute(FILE_CHANGE_TYPE.QUERY);
        Log.d(TAG, "time =" + Utils.getCurrentTime());
        volleyUtil = new VolleyUtil(getActivity(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so the refresh indicator is set after the layout has been attached and measured.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both indicators are cleared so they are not still spinning when the screen comes back.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * No paging exists, so the footer only flashes and is dismissed at once.
     */
    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore ");
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Pull-to-refresh reloads nothing; it just ends the indicator.
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * Routes every bottom-bar, more-dialog and confirm-bar click. After the switch the toolbar is
     * reset to its non-select state for the adapter's root flag, whichever case ran.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copy_file_layout:
                // Copy and move run in two phases. Here the helper is called with false and no
                // dialog, and the confirm bar appears. Pressing confirm then runs the same helper
                // with true and the loading dialog in GreenDaoTask.
                mAdapter.setEditingFile(true);
                fileChangeType = FILE_CHANGE_TYPE.COPY;
                setSaveLayoutStatus("复制", mAdapter.getSelectList().size());
                mAdapter.getHanderListHelper().copyFile(false, null);
                break;
            case R.id.move_layout:
                mAdapter.setEditingFile(true);
                fileChangeType = FILE_CHANGE_TYPE.MOVE;
                setSaveLayoutStatus("移动", mAdapter.getSelectList().size());
                mAdapter.getHanderListHelper().moveFile(false, null);
                break;
            case R.id.delet_layout:
                mAdapter.setEditingFile(true);
                // Delete asks first. Confirm shows the loading dialog and runs DELET in the
                // background. Cancel calls the helper with false and no dialog, the same
                // first-phase form used by copy and move.
                final CommonDialog commonDialog = new CommonDialog(getActivity());
                commonDialog.setTitle("删除").setPositiveBtn("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.setText("正在删除...");
                        dialog.show();
                        setBottomLayoutAndCarmeraImageStatus();
                        commonDialog.dismiss();
                        greenDaoTask = null;
                        greenDaoTask = new GreenDaoTask();
                        greenDaoTask.execute(FILE_CHANGE_TYPE.DELET);
                    }
                }).setCancelBtn("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setBottomLayoutAndCarmeraImageStatus();
                        mAdapter.getHanderListHelper().deletFile(false, null);
                        commonDialog.dismiss();
                    }
                }).show();
                break;
            case R.id.sync_file_layout:
                // Three outcomes: connected and idle queues the selection, connected but busy
                // shows a toast, and otherwise the service is rebound and the connect dialog
                // shown. After a fresh connect the sending happens in the handler's connect case,
                // not here.
                if (sendFileService != null && ClientThread.isConnecting) {
                    Log.d(TAG, "sendFileService != null && ClientThread.isConnecting");
                    Log.d(TAG, "select name= " + mAdapter.getSelectList().get(0).getName());
                    // A non-empty send queue means a batch is still uploading; a second batch
                    // would change sum and the counter midway.
                    if (sendFileService.clientThread.sendMsgThread.getFileInfos().size() > 0) {
                        Toast.makeText(getActivity(), "有文件正在上传，请稍后", Toast.LENGTH_SHORT).show();
                    } else {
                        if (mAdapter.isDirSelect()) {
                            Log.d(TAG, "mAdapter.isDirSelect()");
                            List<FileInfo> fileInfos = new ArrayList<FileInfo>();
                            // Same folder expansion as the handler's connect case: every type 1
                            // entry whose path address contains the folder's fid.
                            fileInfos = DocApplication.dbManager.queryUserListByPathAddressAandType("%" + mAdapter.getSelectList().get(0).getFid() + "%", 1);
                            Log.d(TAG, "child fileInfos size =" + String.valueOf(fileInfos.size()));
                            if (fileInfos != null && fileInfos.size() > 0) {
                                sum = fileInfos.size();
                                Log.d(TAG, " sum =" + sum);
                                newFileName = fileInfos.get(0).getName() + ".png";
                                sendFileService.clientThread.sendMsgThread.notifySendNewFile(fileInfos, true);
                                // Here receiveMsgThread is notified after queueing; the handler's
                                // connect path queues without this call.
                                sendFileService.clientThread.receiveMsgThread.notifyReceive();
                            } else {
                                Toast.makeText(getActivity(), "这是一个空文件夹！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            sum = mAdapter.getSelectList().size();
                            Log.d(TAG, " sum =" + sum);
                            newFileName = mAdapter.getSelectList().get(0).getName() + ".png";
                            sendFileService.clientThread.sendMsgThread.notifySendNewFile(mAdapter.getSelectList(), true);
                            sendFileService.clientThread.receiveMsgThread.notifyReceive();
                        }
                    }
                } else {
                    // Binding is asynchronous, so sendFileService stays null until
                    // onServiceConnected runs.
                    if (sendFileService == null) {
                        Log.d(TAG, "sendFileService != null ");
                        Intent intent = new Intent(getActivity(), SendFileService.class);
                        getActivity().startService(intent);
                        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    }
                    if (!ClientThread.isConnecting) {
                        Log.d(TAG, "!ClientThread.isConnecting ");
                        if (socketDialog == null) {
                            socketDialog = new SocketDialog(getActivity());
                        }
                        socketDialog.setInfoText("");
                        socketDialog.setPositiveBtn(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String ip = socketDialog.getIp();
                                int port = socketDialog.getPort();
                                // Rejects a blank address or a negative port before trying to
                                // connect; port 0 passes this check.
                                if (StringUtils.isEmpty(ip) || port < 0) {
                                    Toast.makeText(getActivity(), "请把信息填写完整", Toast.LENGTH_SHORT).show();
                                } else {
                                    socketDialog.setInfoText("正在连接......");
                                    sendFileService.connectService(ip, port);
                                }
                            }
                        }).setCancelBtn(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                socketDialog.dismiss();
                            }
                        }).show();
                    }
                }
                break;
            case R.id.more_file_layout:
                // The count tells the dialog how many entries are selected. This fragment is its
                // click listener, so its rows come back into this same switch.
                moreDialog = new MoreDialog(getActivity());
                moreDialog.setBoolean(mAdapter.getSelectList().size()).setClickListener(this).show();
                break;
            case R.id.rename_layout:
                // Rename can be reached from the more dialog, so that dialog is closed first when
                // one exists.
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                mAdapter.setEditingFile(true);
                final RenameDialog renameDialog = new RenameDialog(getActivity());
                renameDialog.setEditText(mAdapter.getSelectList().get(0).getName()).setPositiveBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An unchanged name skips the duplicate check and calls modifyName with
                        // false. A new name must not already exist with the same type under the
                        // same parent pid; if it does, the dialog stays open.
                        if (renameDialog.content.equals(renameDialog.getName())) {
                            mAdapter.getHanderListHelper().modifyName(renameDialog.getName(), false);
                            renameDialog.dismiss();
                            setBottomLayoutAndCarmeraImageStatus();
                        } else {
                            if (mAdapter.getHanderListHelper().judgeNameExist(renameDialog.getName(), mAdapter.getSelectList().get(0).getType(), mAdapter.getSelectList().get(0).getPid())) {
                                Toast.makeText(getActivity(), "名字已经被占用", Toast.LENGTH_SHORT).show();
                            } else {
                                mAdapter.getHanderListHelper().modifyName(renameDialog.getName(), true);
                                renameDialog.dismiss();
                                setBottomLayoutAndCarmeraImageStatus();
                            }
                        }
                    }
                }).setCancelBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setBottomLayoutAndCarmeraImageStatus();
                        mAdapter.getHanderListHelper().modifyName(renameDialog.getName(), false);
                        renameDialog.dismiss();
                    }
                }).show();
                break;
            case R.id.save_layout:
                // Saving to DCIM runs right here on the main thread, not in GreenDaoTask.
                if (moreDialog != null) moreDialog.dismiss();
                setBottomLayoutAndCarmeraImageStatus();
                mAdapter.getHanderListHelper().saveToDcim();
                break;
            case R.id.bottom_cancel:
                // Leaves select mode through the helper after the bars are reset.
                setBottomLayoutAndCarmeraImageStatus();
                mAdapter.getHanderListHelper().exitSelectMode();
                break;
            case R.id.bottom_sure:
                // The dialog is shown before the switch. Only COPY, MOVE and SAVE start a job
                // here; the other job types are started from other methods of this class.
                dialog.show();
                switch (fileChangeType) {
                    case COPY:
                        dialog.setText("正在复制...");
                        greenDaoTask = null;
                        greenDaoTask = new GreenDaoTask();
                        greenDaoTask.execute(FILE_CHANGE_TYPE.COPY);
                        break;
                    case MOVE:
                        dialog.setText("正在移动...");
                        greenDaoTask = null;
                        greenDaoTask = new GreenDaoTask();
                        greenDaoTask.execute(FILE_CHANGE_TYPE.MOVE);
                        break;
                    case SAVE:
                        dialog.setText("正在保存...");
                        greenDaoTask = null;
                        greenDaoTask = new GreenDaoTask();
                        greenDaoTask.execute(FILE_CHANGE_TYPE.SAVE);
                        break;
                    default:
                        break;
                }
                // The bars are hidden right away while the job keeps running in the background.
                setBottomLayoutAndCarmeraImageStatus();
                break;
        }
        setToolBarStatus(mAdapter.isRoot(), false);
    }

    /**
     * Keeps the menu so other methods can show, hide and retitle items by positions 0, 1 and 2.
     * Item 0 carries the select-all title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        toolMeau = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home button opens the drawer only at the root with no mode active; in any
                // other state it acts as back.
                if (mAdapter.isRoot() && !mAdapter.isCheckMode() && !mAdapter.isTimeList() && !mAdapter.isTimeListCheckMode() && !mAdapter.isDirSelect()) {
                    ((ToggleDrawerCallBack) getActivity()).openDrawer();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.action_choose:
                // The item title doubles as the toggle state. Its text decides whether all files
                // get selected or cleared, and is then flipped to the other label.
                if (item.getTitle().equals("全选")) {
                    mAdapter.getHanderListHelper().chooseAllFile(true);
                    item.setTitle("取消全选");
                    setTitle("已选" + mAdapter.getSelectList().size() + "项");
                    bottom_layout.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.getHanderListHelper().chooseAllFile(false);
                    item.setTitle("全选");
                    setTitle("已选" + mAdapter.getSelectList().size() + "项");
                    bottom_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.action_model_change:
                Log.d(TAG, "action_model_change threadId =" + String.valueOf(Thread.currentThread().getId()));
                // A patch update request is fired on every layout toggle; its result is only
                // logged.
                RequestCenter.requestPatchUpdateInfo(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj, boolean isSerial, String json) {
                        Log.d(TAG, "onSuccess  responseObj=" + responseObj);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Log.d(TAG, "onFailure  reasonObj=" + reasonObj.toString());
                    }
                });
                RecyclerView.LayoutManager layoutManager2 = null;
                // Any mode other than linear, including the staggered grid, switches to linear.
                // The adapter is set again so it binds to the new manager, and changeType tells it
                // which mode is now in use.
                if (mType == TYPE_LINEAR) {
                    mType = TYPE_GRID;
                    layoutManager2 = new GridLayoutManager(getContext(), 2);
                    item.setIcon(R.mipmap.ic_liner);
                } else {
                    mType = TYPE_LINEAR;
                    layoutManager2 = new LinearLayoutManager(getContext());
                    item.setIcon(R.mipmap.ic_grid);
                }
                recyclerView.setLayoutManager(layoutManager2);
                recyclerView.setAdapter(mAdapter);
                mAdapter.changeType(mType);
                break;
            case R.id.action_time:
                Calendar c = Calendar.getInstance();
                new DoubleDatePickerDialog(getActivity(), 0, new DoubleDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear,
                                          int endDayOfMonth, TimePicker startTimePicker, int startHour, int startMinu, TimePicker endTimePicker, int endHour, int endMinu) {
                        // The pickers give zero-based months, so 1 is added: month index 0, hour 9
                        // and minute 5 give "/01/" and "09:05:00". Seconds are fixed at 00.
                        startTime = String.format("%d/%02d/%02d %02d:%02d:00", startYear, startMonthOfYear + 1, startDayOfMonth, startHour, startMinu);
                        endTime = String.format("%d/%02d/%02d %02d:%02d:00", endYear, endMonthOfYear + 1, endDayOfMonth, endHour, endMinu);
                        Log.d(TAG, "startTime =" + startTime);
                        Log.d(TAG, "endTime =" + endTime);
                        dialog.setText("正在加载...");
                        dialog.show();
                        greenDaoTask = null;
                        greenDaoTask = new GreenDaoTask();
                        greenDaoTask.execute(FILE_CHANGE_TYPE.QUERYTIME);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false).show();
                break;
        }
        return true;
    }

    /**
     * Swaps the action bar for the confirm bar and labels the confirm button with the action and
     * count; a name with num 3 becomes the name followed by "(3)". The camera button is hidden so
     * the user can only confirm or cancel.
     */
    private void setSaveLayoutStatus(String name, int num) {
        bottom_layout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setPhotoTakeVisiable(false);
        bottom_sc_layout.setVisibility(View.VISIBLE);
        bottom_sure.setText(name + "(" + num + ")");
    }

    /**
     * Ends editing mode and hides both bars. In time-list check mode the toolbar goes back to the
     * filter results view. Otherwise refresh and the camera button come back and the default title
     * is restored.
     */
    private void setBottomLayoutAndCarmeraImageStatus() {
        mAdapter.setEditingFile(false);
        bottom_sc_layout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.GONE);
        if (mAdapter.isTimeListCheckMode()) {
            bottom_layout.setVisibility(View.GONE);
            setTitle("时间筛选列表结果");
            setMeau(R.mipmap.ic_back);
            ((MainActivity) getActivity()).setPhotoTakeVisiable(false);
            toolMeau.getItem(2).setVisible(false);
            toolMeau.getItem(1).setVisible(true);
            toolMeau.getItem(0).setVisible(false);
            toolMeau.getItem(0).setTitle("全选");
        } else {
            swipeToLoadLayout.setRefreshEnabled(true);
            ((MainActivity) getActivity()).setPhotoTakeVisiable(true);
            setTitle(TITLE);
        }
    }

    /**
     * When isSelect is true, only item 0 is shown, with a back icon. Otherwise items 1 and 2 show,
     * item 0 hides and its title resets, and the icon is the drawer menu at the root or back
     * elsewhere.
     */
    private void setToolBarStatus(boolean root, boolean isSelect) {
        if (isSelect) {
            setMeau(R.mipmap.ic_back);
            toolMeau.getItem(2).setVisible(false);
            toolMeau.getItem(1).setVisible(false);
            toolMeau.getItem(0).setVisible(true);
        } else {
            if (root) {
                setMeau(R.mipmap.ic_menu);
            } else {
                setMeau(R.mipmap.ic_back);
            }
            toolMeau.getItem(2).setVisible(true);
            toolMeau.getItem(1).setVisible(true);
            toolMeau.getItem(0).setVisible(false);
            toolMeau.getItem(0).setTitle("全选");
        }
    }

    @Override
    public void createNewDir(String name) {
        Log.d(TAG, "createNewDir() " + mAdapter.getCurrentFid());
        mAdapter.getHanderListHelper().createNewDir(name);
    }

    /**
     * Starts a save into a remembered folder. The save type is stored for the confirm button, the
     * count comes from DocApplication.names, and the clicked row id chooses which saved folder key
     * to jump to. Other ids only set up the confirm bar.
     */
    public void createNewFile(int id) {
        Log.d(TAG, "createNewDir() " + mAdapter.getCurrentFid());
        mAdapter.setEditingFile(true);
        fileChangeType = FILE_CHANGE_TYPE.SAVE;
        setSaveLayoutStatus("保存", DocApplication.names.size());
        switch (id) {
            case R.id.last_root_path:
                String last_root_path_key = "last_root_path";
                skipDirSettings(last_root_path_key);
                break;
            case R.id.last_final_path:
                String last_final_path_key = "last_final_path";
                skipDirSettings(last_final_path_key);
                break;
        }
    }

    /**
     * Jumps to the folder id stored under key. The breadcrumb lists are rebuilt from the first
     * child's path fields split on "/", so "root/a/b" becomes root, a and b. A folder with no
     * children gives the same toast as a deleted one, and an empty saved value does nothing.
     */
    private void skipDirSettings(String key) {
        String path = SharedPreferenceUtil.getSahrePreference(getActivity(), key);
        if (!StringUtils.isEmpty(path)) {
            List<FileInfo> fileInfos = new ArrayList<FileInfo>();
            fileInfos = DocApplication.dbManager.queryUserListByPid(path);
            if (fileInfos != null && fileInfos.size() > 0) {
                mAdapter.getPidList().clear();
                mAdapter.getPidChinessList().clear();
                String[] pathPids = fileInfos.get(0).getPathAddress().split("/");
                String[] pathChs = fileInfos.get(0).getPathChinessAdress().split("/");
                mAdapter.getPidChinessList().addAll(getPathList(pathChs));
                mAdapter.getPidList().addAll(getPathList(pathPids));
                mAdapter.setCurrentFid(path);
                mAdapter.setCurrentChinessName(fileInfos.get(0).getPname());
                mAdapter.getHanderListHelper().setList(fileInfos, null);
                // Only a non-root target leaves root mode; jumping to "root" keeps the current
                // root flag and toolbar.
                if (!path.equals("root")) {
                    mAdapter.setRoot(false);
                    setToolBarStatus(false, false);
                }
            } else {
                Toast.makeText(getActivity(), "此目录已经被删除", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the split parts in order into a modifiable list so they can be added to the adapter's
     * breadcrumb lists. An empty string from a leading "/" is kept.
     */
    private List<String> getPathList(String[] strings) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < strings.length; i++) {
            list.add(strings[i]);
        }
        Log.d(TAG, "list =" + list);
        return list;
    }

    /**
     * Unwinds one mode at a time, checked in this order: check mode inside time results, time
     * results, folder select, file check mode, then a nested folder. At the root with no mode
     * active it does nothing.
     */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (mAdapter.isTimeListCheckMode()) {
            bottom_layout.setVisibility(View.GONE);
            setTitle("时间筛选列表结果");
            setMeau(R.mipmap.ic_back);
            ((MainActivity) getActivity()).setPhotoTakeVisiable(false);
            toolMeau.getItem(2).setVisible(false);
            toolMeau.getItem(1).setVisible(true);
            toolMeau.getItem(0).setVisible(false);
            toolMeau.getItem(0).setTitle("全选");
            mAdapter.getHanderListHelper().backPress();
        } else if (mAdapter.isTimeList()) {
            ((MainActivity) getActivity()).setPhotoTakeVisiable(true);
            bottom_layout.setVisibility(View.GONE);
            swipeToLoadLayout.setRefreshEnabled(true);
            setToolBarStatus(mAdapter.isRoot(), false);
            setTitle(TITLE);
            mAdapter.getHanderListHelper().backPress();
        } else if (mAdapter.isDirSelect()) {
            // Folder select is cleared here directly, without the helper's backPress, by emptying
            // the selection and dropping the flag.
            swipeToLoadLayout.setRefreshEnabled(true);
            setMeau(R.mipmap.ic_menu);
            setTitle(TITLE);
            toolMeau.getItem(2).setVisible(true);
            toolMeau.getItem(1).setVisible(true);
            ((MainActivity) getActivity()).setPhotoTakeVisiable(true);
            bottom_layout.setVisibility(View.GONE);
            mAdapter.getSelectList().clear();
            mAdapter.setDirSelect(false);
        } else if (mAdapter.isCheckMode()) {
            ((MainActivity) getActivity()).setPhotoTakeVisiable(true);
            bottom_layout.setVisibility(View.GONE);
            swipeToLoadLayout.setRefreshEnabled(true);
            setToolBarStatus(mAdapter.isRoot(), false);
            setTitle(TITLE);
            mAdapter.getHanderListHelper().backPress();
        } else if (!mAdapter.isCheckMode() && !mAdapter.isRoot()) {
            Log.d(TAG, "is not isCheckMode");
            // The first entry's pid shows the level: "root" means the list is the top level, so
            // there is nothing to pop.
            if ("root".equals(mAdapter.getList().get(0).getPid())) {
                Log.d(TAG, " pid is firtdir");
            } else {
                Log.d(TAG, "  mAdapter.backPress()");
                mAdapter.getHanderListHelper().backPress();
            }
        }
    }

    @Override
    public void onItemClick(int childPosition, View view) {
        Log.d(TAG, "onItemClick");
        this.childPosition = childPosition;
        int type = mAdapter.getList().get(childPosition).getType();
        // 2: label entry, 0: directory, 1: image file
        if (type == 2) {
            // Outside the root, a label entry opens the label picker for its parent pid. At the
            // root it asks for a name and creates a folder there, unless a type 0 entry with that
            // name already sits under the same parent. An empty name leaves the dialog open.
            if (!mAdapter.isRoot()) {
                final PickLabDialog pickLabDialog = new PickLabDialog(getActivity(), mAdapter, mAdapter.getList().get(childPosition).getPid());
                pickLabDialog.setListener(this).show();
            } else {
                final RenameDialog renameDialog = new RenameDialog(getActivity());
                renameDialog.setTitle("设置公司名字").setPositiveBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = renameDialog.getName();
                        if (!StringUtils.isEmpty(name)) {
                            if (mAdapter.getHanderListHelper().judgeNameExist(name, 0, mAdapter.getList().get(0).getPid())) {
                                Toast.makeText(getActivity(), "文件夹已存在", Toast.LENGTH_SHORT).show();
                            } else {
                                createNewDir(name);
                                renameDialog.dismiss();
                            }
                        }
                    }
                }).setCancelBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        renameDialog.dismiss();
                    }
                }).show();
            }
        } else if (type == 0) {
            Log.d(TAG, "type == MyDocAdapter.TYPE_DIR");
            // The new folder's fid and name are pushed onto the breadcrumb lists before the query,
            // so backPress can unwind them. The query itself runs in QUERYDIRCLICK and reads the
            // childPosition saved above.
            dialog.setText("正在加载...");
            dialog.show();
            mAdapter.setCurrentFid(mAdapter.getList().get(childPosition).getFid());
            mAdapter.setCurrentChinessName(mAdapter.getList().get(childPosition).getName());
            mAdapter.getPidList().add(mAdapter.getCurrentFid());
            mAdapter.getPidChinessList().add(mAdapter.getCurrentChinessName());
            Log.d(TAG, "mAdapter.getPidList() = " + mAdapter.getPidList());
            greenDaoTask = null;
            greenDaoTask = new GreenDaoTask();
            greenDaoTask.execute(FILE_CHANGE_TYPE.QUERYDIRCLICK);
        } else if (type == 1) {
            // The bitmap is decoded from the cache folder by fid but stored under the entry name.
            // That name is what ShowImageActivity receives as "path", and the file as "uri".
            DocApplication.app.cache.putBitmap(mAdapter.getList().get(childPosition).getName(), BitmapFactory.decodeFile(DocApplication.pathDcimCache + mAdapter.getList().get(childPosition).getFid() + ".png"));
            Intent intent = new Intent(getActivity(), ShowImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", mAdapter.getList().get(childPosition).getName());
            bundle.putString("uri", DocApplication.pathDcimCache + mAdapter.getList().get(childPosition).getFid() + ".png");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onClickItemLongClick(int childPosition, View view) {
        Log.d(TAG, "chinessPath =" + mAdapter.getList().get(childPosition).getPathChinessAdress());
        Log.d(TAG, "pathPid =" + mAdapter.getList().get(childPosition).getPathAddress());
        Log.d(TAG, "path =" + mAdapter.getList().get(childPosition).getPath());
        // A long press on an image enters file select mode: the title shows the count, refresh and
        // load-more are off, and the select toolbar and full action bar appear, with move and copy
        // hidden in time filter results. A long press on a folder enters folder edit mode with
        // delete only. Returning false leaves the event unconsumed.
        if (mAdapter.getList().get(childPosition).getType() == 1) {
            // When the selection already covers every file, the select-all item is set to show the
            // opposite label.
            if (mAdapter.getSelectList().size() == mAdapter.getListFile().size()) {
                toolMeau.getItem(0).setTitle("取消全选");
            }
            setTitle("已选" + mAdapter.getSelectList().size() + "项");
            swipeToLoadLayout.setRefreshEnabled(false);
            swipeToLoadLayout.setLoadMoreEnabled(false);
            ((MainActivity) getActivity()).setPhotoTakeVisiable(false);
            setToolBarStatus(false, true);
            bottom_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
            if (mAdapter.isTimeListCheckMode()) {
                bottom_layout.setVisibility(View.VISIBLE);
                move_layout.setVisibility(View.GONE);
                delet_layout.setVisibility(View.VISIBLE);
                sync_file_layout.setVisibility(View.VISIBLE);
                copy_file_layout.setVisibility(View.GONE);
            } else {
                bottom_layout.setVisibility(View.VISIBLE);
                move_layout.setVisibility(View.VISIBLE);
                delet_layout.setVisibility(View.VISIBLE);
                sync_file_layout.setVisibility(View.VISIBLE);
                copy_file_layout.setVisibility(View.VISIBLE);
            }
        } else if (mAdapter.getList().get(childPosition).getType() == 0) {
            swipeToLoadLayout.setRefreshEnabled(false);
            swipeToLoadLayout.setLoadMoreEnabled(false);
            ((MainActivity) getActivity()).setPhotoTakeVisiable(false);
            setMeau(R.mipmap.ic_back);
            setTitle("编辑文件夹");
            toolMeau.getItem(2).setVisible(false);
            toolMeau.getItem(1).setVisible(false);
            bottom_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
            bottom_layout.setVisibility(View.VISIBLE);
            move_layout.setVisibility(View.GONE);
            delet_layout.setVisibility(View.VISIBLE);
            copy_file_layout.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * One and more than one selected give the same bar. The select-all title reads select-all
     * while fewer than all files are chosen, and deselect-all when the count equals the file
     * count. Zero hides the bar.
     */
    @SuppressLint("NewApi")
    @Override
    public void onItemSelectClick(int selectNum) {
        Log.d(TAG, "onItemSelectClick  selectNum =" + selectNum);
        setTitle("已选" + mAdapter.getSelectList().size() + "项");
        if (selectNum == 1) {
            bottom_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
            if (mAdapter.isTimeListCheckMode()) {
                bottom_layout.setVisibility(View.VISIBLE);
                move_layout.setVisibility(View.GONE);
                delet_layout.setVisibility(View.VISIBLE);
                sync_file_layout.setVisibility(View.VISIBLE);
                copy_file_layout.setVisibility(View.GONE);
            } else {
                bottom_layout.setVisibility(View.VISIBLE);
                move_layout.setVisibility(View.VISIBLE);
                delet_layout.setVisibility(View.VISIBLE);
                sync_file_layout.setVisibility(View.VISIBLE);
                copy_file_layout.setVisibility(View.VISIBLE);
            }
            if (selectNum < mAdapter.getListFile().size()) {
                toolMeau.getItem(0).setTitle("全选");
            } else if (selectNum == mAdapter.getListFile().size()) {
                toolMeau.getItem(0).setTitle("取消全选");
            }
        } else if (selectNum > 1) {
            Log.d(TAG, "selectNum > 1 ");
            bottom_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
            if (mAdapter.isTimeListCheckMode()) {
                bottom_layout.setVisibility(View.VISIBLE);
                move_layout.setVisibility(View.GONE);
                delet_layout.setVisibility(View.VISIBLE);
                sync_file_layout.setVisibility(View.VISIBLE);
                copy_file_layout.setVisibility(View.GONE);
            } else {
                bottom_layout.setVisibility(View.VISIBLE);
                move_layout.setVisibility(View.VISIBLE);
                delet_layout.setVisibility(View.VISIBLE);
                sync_file_layout.setVisibility(View.VISIBLE);
                copy_file_layout.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "ListFile size = " + mAdapter.getListFile().size());
            if (selectNum < mAdapter.getListFile().size()) {
                toolMeau.getItem(0).setTitle("全选");
            } else if (selectNum == mAdapter.getListFile().size()) {
                toolMeau.getItem(0).setTitle("取消全选");
            }
        } else if (selectNum < 1) {
            bottom_layout.setVisibility(View.GONE);
            toolMeau.getItem(0).setTitle("全选");
        }

    }

    /**
     * Called back with the root flag when the shown folder changes, so the toolbar icon matches
     * the depth.
     */
    @Override
    public void setActionBar(boolean isRoot) {
        setToolBarStatus(isRoot, false);
    }

    /**
     * For GETALL, entries from "folderVos" become type 0 and entries from "fileVos" type 1,
     * folders first, and are then appended to the list. getJSONArray throws when a key is absent,
     * and the catch then skips the append, so a reply missing either array adds nothing.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean server_error, String message) {
        // No request of this screen sets gettype.
        if (gettype == null) return;
        switch (gettype) {
            case GETALL:
                List<FileInfo> fileInfos = new ArrayList<FileInfo>();
                try {
                    JSONArray folderVos = jsonObject.getJSONArray("folderVos");
                    JSONArray fileVos = jsonObject.getJSONArray("fileVos");
                    if (folderVos != null && folderVos.length() > 0) {
                        for (int i = 0; i < folderVos.length(); i++) {
                            JSONObject resultObject = (JSONObject) folderVos.get(i);
                            Gson gson = GSonUtil.createGSon();
                            FileInfo fileInfo = gson.fromJson(resultObject.toString(), FileInfo.class);
                            fileInfo.setType(0);
                            fileInfos.add(fileInfo);
                        }
                    }
                    if (fileVos != null && fileVos.length() > 0) {
                        for (int i = 0; i < fileVos.length(); i++) {
                            JSONObject resultObject = (JSONObject) fileVos.get(i);
                            Gson gson = GSonUtil.createGSon();
                            FileInfo fileInfo = gson.fromJson(resultObject.toString(), FileInfo.class);
                            fileInfo.setType(1);
                            fileInfos.add(fileInfo);
                        }
                    }
                    mAdapter.getHanderListHelper().append(fileInfos, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Network errors are ignored here.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    /**
     * Jobs GreenDaoTask can run. MOVE, SAVE and COPY are also the pending actions the confirm
     * button dispatches.
     */
    enum FILE_CHANGE_TYPE {
        MOVE, SAVE, COPY, DELET, QUERY, QUERYTIME, QUERYDIRCLICK
    }

    enum GETTYPE {
        GETALL, GET_BY_FID
    }

    /**
     * Runs one database job per execute off the main thread. It returns null and has no
     * onPostExecute, so results reach the screen through the helper calls given the loading dialog
     * or through runOnUiThread.
     */
    public class GreenDaoTask extends AsyncTask<FILE_CHANGE_TYPE, Integer, Integer> {
        @Override
        protected Integer doInBackground(FILE_CHANGE_TYPE... fileChangeType) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + fileChangeType[0]);
            switch (fileChangeType[0]) {
                case COPY:
                    Log.d(TAG, " ---COPY----  ");
                    mAdapter.getHanderListHelper().copyFile(true, dialog);
                    break;
                case MOVE:
                    Log.d(TAG, " ---MOVE----  ");
                    mAdapter.getHanderListHelper().moveFile(true, dialog);
                    break;
                case SAVE:
                    Log.d(TAG, " ---SAVE----  ");
                    mAdapter.getHanderListHelper().saveFile(dialog);
                    break;
                case QUERY:
                    Log.d(TAG, " ---QUERY----  ");
                    List<FileInfo> fileInfos = new ArrayList<FileInfo>();
                    fileInfos = DocApplication.dbManager.queryUserListByPid(mAdapter.getCurrentFid());
                    // An empty or null result still calls setList with an empty list, so the old
                    // entries do not linger.
                    if (fileInfos != null && fileInfos.size() > 0) {
                        mAdapter.getHanderListHelper().setList(fileInfos, dialog);
                        Log.d(TAG, "fileInfos = " + String.valueOf(fileInfos.get(0)));
                    } else {
                        mAdapter.getHanderListHelper().setList(new ArrayList<FileInfo>(), dialog);
                    }
                    break;
                case DELET:
                    Log.d(TAG, " ---DELET----  ");
                    mAdapter.getHanderListHelper().deletFile(true, dialog);
                    break;
                case QUERYTIME:
                    Log.d(TAG, " ---QUERYTIME----  ");
                    // Only when the helper reports data does the toolbar switch to the filter
                    // results view. That work is posted to the main thread because views cannot be
                    // touched from this worker thread.
                    boolean hadData = mAdapter.getHanderListHelper().getListFromTime(startTime, endTime, dialog);
                    if (hadData) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTitle("时间筛选列表结果");
                                setMeau(R.mipmap.ic_back);
                                ((MainActivity) getActivity()).setPhotoTakeVisiable(false);
                                toolMeau.getItem(2).setVisible(false);
                                toolMeau.getItem(1).setVisible(true);
                                toolMeau.getItem(0).setVisible(false);
                                toolMeau.getItem(0).setTitle("全选");
                            }
                        });
                    }
                    break;
                case QUERYDIRCLICK:
                    Log.d(TAG, " ---QUERYDIRCLICK----  ");
                    // The children are read on this worker thread; the list update is posted to
                    // the main thread.
                    final List<FileInfo> infoList = DocApplication.dbManager.queryUserListByPid(mAdapter.getList().get(childPosition).getFid());
                    Log.d(TAG, "fileInfos size =" + infoList.size());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (infoList != null && infoList.size() > 0) {
                                Log.d(TAG, "fileInfos > 0");
                                mAdapter.getHanderListHelper().setList(infoList, dialog);
                            } else {
                                Log.d(TAG, "fileInfos < 0");
                                // Opening an empty folder from the root creates folders from
                                // PickLabDialog.labs through the helper and then queries and shows
                                // them. Deeper empty folders just show an empty list.
                                if (mAdapter.isRoot()) {
                                    Log.d(TAG, " mAdapter.isRoot()");
                                    mAdapter.getHanderListHelper().createNewDirs(PickLabDialog.labs);
                                    List<FileInfo> fileInfos = DocApplication.dbManager.queryUserListByPid(mAdapter.getList().get(childPosition).getFid());
                                    mAdapter.getHanderListHelper().setList(fileInfos, dialog);
                                } else {
                                    mAdapter.getHanderListHelper().setList(new ArrayList<FileInfo>(), dialog);
                                }
                            }
                            // Any folder opened this way is below the root, so root mode ends and
                            // the toolbar shows the back icon.
                            mAdapter.setRoot(false);
                            setToolBarStatus(false, false);
                        }
                    });
                    break;
            }
            return null;
        }
    }

}
