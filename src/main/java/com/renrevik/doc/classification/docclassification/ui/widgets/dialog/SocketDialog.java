/*
 * Shows a centered dialog for entering an IP in the first field and a port in the second, each
 * with its own clear icon, plus an info line and sure and cancel buttons wired by the caller.
 * Setters fill the fields and return this for chaining; getIp and getPort read the live field text
 * when the caller's sure listener asks. Outside touches are ignored and every key press is passed
 * to the cancel listener, so closing always goes through caller code.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class SocketDialog extends Dialog implements DialogInterface.OnDismissListener {

    private Context mContext;

    private View contentView;
    private TextView sure, cancel, info;
    private ImageView delet, delet2;
    private EditText editText, editText2;
    private static String TAG = "RenameDialog";
    /**
     * Set only by setEditText, not by setIp or by typing, so it holds the last value passed to
     * setEditText.
     */
    public String content = "";

    public SocketDialog(Context context) {
        this(context, R.style.dialog);
    }

    public SocketDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_socket, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        editText = (EditText) findViewById(R.id.edit);
        editText2 = (EditText) findViewById(R.id.edit2);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        info = (TextView) findViewById(R.id.info);
        delet = (ImageView) findViewById(R.id.delet);
        delet2 = (ImageView) findViewById(R.id.delet2);
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0; // 新位置Y坐标
        lp.width = dialogWidth; // 宽度
        dialogWindow.setAttributes(lp);
        // Outside touches are ignored; only the sure or cancel listeners can close the dialog.
        setCanceledOnTouchOutside(false);

        delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each clear icon empties only its own field.
                editText.setText("");
            }
        });
        delet2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText2.setText("");
            }
        });
        // Runs while the field still holds only the layout's text, so the cursor lands after that
        // text; setIp does not move the cursor itself.
        editText.setSelection(editText.getText().length());
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; //获取屏幕分辨率宽度
        // For example, 1080 px minus a 300 px dp_100 offset gives 780 px.
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * 设置title内容
     *
     * @param title
     * @return
     */
    public SocketDialog setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        return this;
    }

    /**
     * 设置editText内容
     *
     * @param c
     * @return
     */
    public SocketDialog setEditText(String c) {
        // Writes the same field as setIp, but also records content and moves the cursor; c must
        // not be null.
        content = c;
        editText.setText(c);
        editText.setSelection(c.length());
        return this;
    }

    /**
     * 设置提示信息
     *
     * @param info
     * @return
     */
    public SocketDialog setInfoText(String info) {
        // The parameter shadows the info field, which is why this.info names the view.
        this.info.setText(info);
        return this;
    }


    /**
     * 设置sure弹框按钮
     *
     * @param listener
     * @return
     */
    public SocketDialog setPositiveBtn(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置cancel弹框按钮
     *
     * @param listener
     * @return
     */
    public SocketDialog setCancelBtn(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置ip
     *
     * @return
     */
    public SocketDialog setIp(String ip) {
        // Fills only the first field; content and the cursor position stay as they were.
        editText.setText(ip);
        return this;
    }

    /**
     * 设置port
     *
     * @return
     */
    public SocketDialog setPort(String port) {
        // The port is shown as given; no numeric check happens until getPort.
        editText2.setText(port);
        return this;
    }


    /**
     * 获取ip名字
     *
     * @return
     */
    public String getIp() {
        // Returns the raw text; empty or malformed addresses are not checked here.
        return editText.getText().toString();
    }

    /**
     * 获取port
     *
     * @return
     */
    public int getPort() {
        // -1 when the port field is empty or not an integer. There is no range check, so "70000"
        // is returned as is.
        try {
            // Integer.valueOf does not trim, so " 8080" with a leading space also gives -1, while
            // "8080" gives 8080 after unboxing.
            return Integer.valueOf(editText2.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // Any key, not only back, triggers the cancel listener. Returning true consumes the key
        // even when no listener is set, and the dialog then stays open.
        cancel.callOnClick();
        return true;
    }
}
