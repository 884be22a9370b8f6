/*
 * Shows a centered dialog listing document labels: tapping one asks the listener to create a
 * folder with that name, long-pressing one offers to delete it, and an inline editor adds new
 * ones. The label list lives in the static labList. Each time a dialog is built, the list is
 * loaded through ListDataSave under key "data", seeded with the defaults in labs when storage is
 * empty, and written back after every add or delete. Taps and long presses on items arrive from
 * MakeDirAdapter through the OnItemClickListener callbacks, while the add, sure and cancel views
 * go to onClick.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.callback.OnCreateNewDir;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.ui.adapter.MakeDirAdapter;
import com.renrevik.doc.classification.docclassification.ui.adapter.MyDocAdapter;
import com.renrevik.doc.classification.docclassification.util.ListDataSave;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PickLabDialog extends Dialog implements DialogInterface.OnDismissListener, OnItemClickListener, View.OnClickListener {

    private static String TAG = "PickLabDialog";

    /**
     * These defaults are copied into labList only when the stored list is null or empty.
     */
    public static String[] labs = {"合同", "发票", "财务报表", "销售报表"};
    /**
     * Static, so every instance shares it; init replaces it with the stored list on each
     * construction, and the add and delete paths change it in place before saving.
     */
    public static List<String> labList = new ArrayList<>();

    private Context mContext;


    private MyDocAdapter myDocAdapter;
    private String pid;
    private View contentView;
    private RecyclerView recyclerView;
    private MakeDirAdapter makeDirAdapter;
    OnCreateNewDir onCreateNewDir;
    private EditText edit;
    private TextView add, sure, cancel;

    private LinearLayout lab_edit_layou;

    ListDataSave listDataSave;

    /**
     * The chained constructor runs init before myDocAdapter and pid are set; only onItemClick
     * reads them, so item taps need this constructor.
     */
    public PickLabDialog(Context context, MyDocAdapter myDocAdapter, String pid) {
        this(context, R.style.dialog);
        this.myDocAdapter = myDocAdapter;
        this.pid = pid;
    }

    public PickLabDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pick_labs, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0; // 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.list);
        lab_edit_layou = (LinearLayout) contentView.findViewById(R.id.lab_edit_layou);
        add = (TextView) contentView.findViewById(R.id.add);
        add.setOnClickListener(this);
        edit = (EditText) contentView.findViewById(R.id.edit);
        sure = (TextView) contentView.findViewById(R.id.sure);
        sure.setOnClickListener(this);
        cancel = (TextView) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        makeDirAdapter = new MakeDirAdapter(mContext, (Activity) mContext);
        makeDirAdapter.setListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(makeDirAdapter);

        listDataSave = new ListDataSave(mContext, "labs");
        labList = listDataSave.getDataList("data");
        // Storage may return null or an empty list; either way the defaults are appended and saved
        // at once, so later loads find them.
        if (labList == null || labList.size() < 1) {
            if (labList == null) {
                labList = new ArrayList<>();
            }
            for (int i = 0; i < labs.length; i++) {
                labList.add(labs[i]);
            }
            listDataSave.setDataList("data", labList);
        }
        // The adapter starts in the same order as labList, which onItemLongClick relies on when it
        // removes by position.
        makeDirAdapter.setList(labList);
    }

    /**
     * Width is the screen width in pixels minus the dp_100 dimension in pixels; for example, a
     * 1080 px screen with a 300 px offset gives 780 px.
     */
    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; //获取屏幕分辨率宽度
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * 设置Title内容
     *
     * @param title
     * @return
     */
    public PickLabDialog setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        return this;
    }

    /**
     * Must be called before the user taps an item, because onItemClick calls onCreateNewDir
     * without a null check.
     */
    public PickLabDialog setListener(OnCreateNewDir onCreateNewDir) {
        this.onCreateNewDir = onCreateNewDir;
        return this;
    }

    @Override
    public void onItemClick(int childPosition, View view) {
        // The chosen label is checked against existing names under pid. On a match the dialog
        // stays open and shows a toast; otherwise the label goes to the listener and the dialog
        // closes.
        if (myDocAdapter.getHanderListHelper().judgeNameExist(makeDirAdapter.getList().get(childPosition), 0, pid)) {
            Toast.makeText(mContext, "文件夹已存在", Toast.LENGTH_SHORT).show();
        } else {
            onCreateNewDir.createNewDir(makeDirAdapter.getList().get(childPosition));
            dismiss();
        }
    }

    @Override
    public void onItemLongClick(final int childPosition, View view) {
        // Deletion goes through a second confirmation dialog; cancelling it leaves both lists
        // unchanged.
        final CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle("删除标签");
        commonDialog.setPositiveBtn("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeDirAdapter.delet();
                // Removes by the same index as the adapter row, so labList and the adapter list
                // must stay in the same order; the add path appends to both for this reason.
                labList.remove(childPosition);
                listDataSave.setDataList("data", labList);
                commonDialog.dismiss();
            }
        }).setCancelBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // Every key press, not only back, closes the dialog; returning false lets the key continue
        // to default handling.
        dismiss();
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                // Swaps the add button for the inline editor row; sure or cancel swap them back.
                add.setVisibility(View.GONE);
                lab_edit_layou.setVisibility(View.VISIBLE);
                break;
            case R.id.sure:
                String s = edit.getText().toString();
                if (!StringUtils.isEmpty(s)) {
                    // Duplicates are judged by the adapter's list, not by labList, so the two must
                    // hold the same names.
                    if (makeDirAdapter.isExist(s)) {
                        Toast.makeText(mContext, "标签已存在", Toast.LENGTH_SHORT).show();
                    } else {
                        lab_edit_layou.setVisibility(View.GONE);
                        add.setVisibility(View.VISIBLE);
                        // append takes a list, so the single new label is wrapped in a one-element
                        // list.
                        List<String> list = new ArrayList<>();
                        list.add(s);
                        makeDirAdapter.append(list);
                        labList.add(s);
                        listDataSave.setDataList("data", labList);
                    }
                } else {
                    Toast.makeText(mContext, "名字不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancel:
                // Hides the editor without clearing it, so the typed text is still there the next
                // time add is tapped.
                lab_edit_layou.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                break;
        }
    }

}
