/*
 * Shows a centered list picker whose rows depend on a type code given to the constructor: the
 * passed strings, an "all" row followed by account names, time ranges, time field names, or the
 * numbers 1 to a count. init builds the rows, gives them to a MakeDirAdapter that reports clicks
 * back to this dialog, and sets the window height from the row count. A row tap forwards the
 * choice to the OnCreateNewTask listener and then closes the dialog. The listener must be set with
 * setListener before the user taps a row, since onItemClick calls it without checking for null.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.AccountInfo;
import com.renrevik.doc.classification.docclassification.bean.MemberInfo;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewTask;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.adapter.FormWorkQueueAdapter;
import com.renrevik.doc.classification.docclassification.ui.adapter.FormWorkRecordAdapter;
import com.renrevik.doc.classification.docclassification.ui.adapter.MakeDirAdapter;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PickExitCompanyDialog extends Dialog implements
        DialogInterface.OnDismissListener, OnItemClickListener, View.OnClickListener {

    private View contentView;
    private Context mContext;
    private OnCreateNewTask onCreateNewTask;
    /**
     * Created empty by the field initializer before any constructor body runs, so init can always
     * append to it.
     */
    private List<String> listCompany = new ArrayList<>();
    private MakeDirAdapter makeDirAdapter;
    private TextView tv_create;
    private RecyclerView recyclerView;
    private static String TAG = "PickLabDialog";
    private int type;
    private int payCount;
    /**
     * The type codes choose the rows init builds, and code 2 also changes how a row click is
     * reported.
     */
    public static int TYPE_MainTaskAdapter = 1;
    public static int TYPE_FormWorkQueueAdapter = 2;
    public static int TYPE_FormWorkRecordAdapter = 3;
    public static int TYPE_TYPE_FormWorkRecordAdapter2 = 4;
    public static int TYPE_TYPE_PAY_COUNT = 5;

    private List<AccountInfo> accountInfoList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Does not call init, so views, list and size stay unset; the other constructors chain through
     * here and then call init themselves.
     */
    public PickExitCompanyDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public PickExitCompanyDialog(Context context) {
        this(context, R.style.dialog);
        mContext = context;
        init();
    }

    /**
     * The strings are copied, so later changes to the caller's list do not reach the dialog; init
     * may then append rows for types 2 to 5.
     */
    public PickExitCompanyDialog(Context context, List<String> listCompany, int type) {
        this(context, R.style.dialog);
        this.listCompany = new ArrayList<>(listCompany);
        mContext = context;
        this.type = type;
        init();
    }

    /**
     * The accounts are copied before init, which reads them for type 2 and, on clicks, by row
     * index.
     */
    public PickExitCompanyDialog(Context context, FormWorkQueueAdapter adapter, int type,
                                 List<AccountInfo> accountInfoList) {
        this(context, R.style.dialog);
        mContext = context;
        this.type = type;
        this.accountInfoList = new ArrayList<>(accountInfoList);
        init();
    }

    public PickExitCompanyDialog(Context context, FormWorkRecordAdapter formWorkRecordAdapter, int type) {
        this(context, R.style.dialog);
        mContext = context;
        this.type = type;
        init();
    }

    /**
     * payCount has to be stored before init, because init reads it to build the numbered rows.
     */
    public PickExitCompanyDialog(Context context, int type, int payCount) {
        this(context, R.style.dialog);
        mContext = context;
        this.type = type;
        this.payCount = payCount;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_company, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;// 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        // Views are found through contentView, which is already the dialog's content after
        // setContentView.
        recyclerView = (RecyclerView) contentView.findViewById(R.id.list);
        tv_create = (TextView) contentView.findViewById(R.id.tv_create);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        //设置列表
        makeDirAdapter = new MakeDirAdapter(mContext, (Activity) mContext);
        makeDirAdapter.setListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        if (makeDirAdapter != null) {
            recyclerView.setAdapter(makeDirAdapter);
            // Type 1 adds nothing, so the rows are only the strings given to the constructor.
            if (type == TYPE_MainTaskAdapter) {
            } else if (type == TYPE_FormWorkQueueAdapter) {
                // The "all" row comes first, so account row n matches accountInfoList index n - 1;
                // onItemClick relies on this offset.
                listCompany.add(mContext.getResources().getString(R.string.str_all));
                for (int i = 0; i < accountInfoList.size(); i++) {
                    listCompany.add(accountInfoList.get(i).getAccountFullName());
                }
            } else if (type == TYPE_FormWorkRecordAdapter) {
                listCompany.add(mContext.getResources().getString(R.string.str_all));
                listCompany.add(mContext.getResources().getString(R.string.str_one_month));
                listCompany.add(mContext.getResources().getString(R.string.str_three_month));
                listCompany.add(mContext.getResources().getString(R.string.str_half_year));
                listCompany.add(mContext.getResources().getString(
                        R.string.str_one_year));
            } else if (type == TYPE_TYPE_FormWorkRecordAdapter2) {
                listCompany.add(mContext.getResources().getString(R.string.str_task_create_time1));
                listCompany.add(mContext.getResources().getString(R.string.str_task_report_time));
                listCompany.add(mContext.getResources().getString(R.string.str_task_receive_money_time));
            } else if (type == TYPE_TYPE_PAY_COUNT) {
                // Example: payCount 3 adds "1", "2", "3"; zero or a negative count adds no rows.
                for (int i = 0; i < payCount; i++) {
                    listCompany.add(String.valueOf(i + 1));
                }
            }
        }
        // Handed over only after every row is appended, so the adapter gets the full list.
        makeDirAdapter.setList(listCompany);
        setDialogHeight();
    }

    /**
     * More than 10 rows caps the height at half the display height, for example 960 px on a 1920
     * px display, so the list scrolls; 10 or fewer rows wrap their content.
     */
    private void setDialogHeight() {
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (listCompany.size() > 10) {
            p.height = (int) (display.getHeight() * 0.5);
        }
        if (listCompany.size() <= 10) {
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        getWindow().setAttributes(p);
    }

    /**
     * An empty or null text keeps the layout's own label, but the view is still made visible and
     * given the listener.
     */
    public PickExitCompanyDialog setTvCreate(String text, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(text)) {
            tv_create.setText(text);
        }
        tv_create.setVisibility(View.VISIBLE);
        tv_create.setOnClickListener(listener);
        return this;
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 手机屏幕的宽度

        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);

        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

    /**
     * The title view is looked up on each call; it only exists after init has set the content.
     */
    public PickExitCompanyDialog setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        return this;
    }

    public PickExitCompanyDialog setListener(OnCreateNewTask onCreateNewTask) {
        this.onCreateNewTask = onCreateNewTask;
        return this;
    }

    /**
     * Type 2 builds a MemberInfo from the tapped row. Example: tapping position 3 takes the id
     * from accountInfoList index 2. Any other type passes the row text to createNewTask. The
     * dialog closes after the callback returns.
     */
    @Override
    public void onItemClick(int childPosition, View view) {
        if (type == TYPE_FormWorkQueueAdapter) {
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.setAccount_fullname(makeDirAdapter.getList().get(childPosition));
            // 第一项是"全部"，其余项与 accountInfoList 错开一位
            if (!makeDirAdapter.getList().get(childPosition).equals("全部")) {
                memberInfo.setUserId(accountInfoList.get(childPosition - 1).getId());
            }
            onCreateNewTask.createFormCallBack(memberInfo);
        } else {
            onCreateNewTask.createNewTask(makeDirAdapter.getList().get(childPosition));
        }
        dismiss();
    }

    @Override
    public void onItemLongClick(int childPosition, View view) {
    }

    /**
     * Any key closes the dialog, and returning false lets the default key handling run as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        dismiss();
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
