/*
 * Shows a centred modal dialog from dialog_delete with one editable text field, an icon that
 * clears it, and confirm and cancel buttons. The constructor inflates the layout, binds the views
 * and fixes the window width, so the chained setters can be called right after construction. The
 * caller pre-fills or hints the field, attaches listeners, and reads the current text with getName
 * inside its own handlers.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;

public class DeleteDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static String TAG = "DeleteDialog";
    private Context mContext;
    private View contentView;
    private EditText editText;
    private TextView sure;
    private TextView cancel;
    /**
     * Holds whichever string was last passed to setEditText or setEditTextHint, so after a hint
     * call it holds the hint; user typing never changes it.
     */
    public String content = "";
    private ImageView delet;

    public DeleteDialog(Context context) {
        this(context, R.style.dialog);
    }

    public DeleteDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        // Every constructor path goes through init, so the view fields are non-null before any
        // setter runs.
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must precede the lookups below, since Dialog.findViewById searches this content.
        setContentView(contentView, params);
        editText = (EditText) findViewById(R.id.edit);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        delet = (ImageView) findViewById(R.id.delet);

        // Width is screen width minus the dp_100 dimension, and the window is centred.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        // Outside touches are ignored, so closing is left to the back key or the caller's
        // listeners.
        setCanceledOnTouchOutside(false);
        delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    public DeleteDialog setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
        return this;
    }

    /**
     * Null throws at content.length(); an empty string leaves the cursor at position 0.
     */
    public DeleteDialog setEditText(String content) {
        this.content = content;
        editText.setText(content);//将原来的内容填上再修改
        editText.setSelection(content.length());//获取焦点后，调到最后位置
        return this;
    }

    /**
     * Sets only the hint, which shows while the field is empty; the field's text is left
     * unchanged.
     */
    public DeleteDialog setEditTextHint(String content) {
        this.content = content;
        editText.setHint(content);
        return this;
    }

    /**
     * Replaces any earlier listener; nothing here dismisses the dialog on click.
     */
    public DeleteDialog setPositiveBtn(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public DeleteDialog setCancelBtn(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }

    /**
     * Returns the field's current text, including edits and a clear by the delete icon.
     */
    public String getName() {
        return editText.getText().toString();
    }
}
