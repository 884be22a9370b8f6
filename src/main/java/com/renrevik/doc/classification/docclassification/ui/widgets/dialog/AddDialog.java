/*
 * Shows a centred modal dialog from dialog_add with one text field, an icon that clears it,
 * confirm and cancel buttons and a third clickable label. The constructor inflates the layout,
 * binds every view and sizes the window, so the chained setters work as soon as it returns.
 * Callers attach their own click listeners through the setters and read the typed text back with
 * getName.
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

public class AddDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static String TAG = "DeleteDialog";
    private Context mContext;
    private View contentView;
    private EditText editText;
    private TextView sure;
    private TextView cancel;
    /**
     * Holds only the last string passed to setEditText; typing never updates it, so getName is the
     * way to read what the user entered.
     */
    public String content = "";
    private ImageView delet;
    private TextView tag_company;

    public AddDialog(Context context) {
        this(context, R.style.dialog);
    }

    /**
     * Both constructors end here and call init, so every view field is bound before any setter can
     * run.
     */
    public AddDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_add, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The findViewById calls below must come after this, because Dialog.findViewById searches
        // the content installed here and finds nothing before it.
        setContentView(contentView, params);
        editText = (EditText) findViewById(R.id.edit);
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        delet = (ImageView) findViewById(R.id.delet);
        tag_company = (TextView) findViewById(R.id.tag_company);

        // The window is the screen width minus the dp_100 dimension, centred; for instance a
        // 1080-pixel screen with that dimension resolving to 200 pixels gives an 880-pixel dialog.
        int dialogWidth = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);
        // Touches outside the window are ignored, so the dialog closes through the back key or a
        // dismiss call in the caller's listeners.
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

    /**
     * This overloads rather than overrides Dialog.setTitle(CharSequence); a String argument
     * resolves here and fills the layout's own title view, not the window title.
     */
    public AddDialog setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
        return this;
    }

    /**
     * A null argument throws at content.length(); an empty string leaves the field blank with the
     * cursor at position 0.
     */
    public AddDialog setEditText(String content) {
        this.content = content;
        editText.setText(content);//将原来的内容填上再修改
        editText.setSelection(content.length());//获取焦点后，调到最后位置
        return this;
    }

    /**
     * Replaces any earlier listener, and the dialog never dismisses itself on click, so the
     * listener has to call dismiss.
     */
    public AddDialog setPositiveBtn(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public AddDialog setCancelBtn(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }

    public AddDialog setTakeCompanyBtn(View.OnClickListener listener) {
        tag_company.setOnClickListener(listener);
        return this;
    }


    /**
     * Returns the field's live text, which reflects user edits and any clearing by the delete
     * icon.
     */
    public String getName() {
        return editText.getText().toString();
    }
}
