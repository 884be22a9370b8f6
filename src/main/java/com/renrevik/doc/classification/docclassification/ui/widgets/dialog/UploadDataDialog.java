/*
 * Shows a centered modal dialog that summarizes an upload: company, parent directory, type count,
 * file count and total size, all taken from an UploadDataInfo. Its confirm and cancel buttons get
 * their click handling from the caller. The constructor inflates the layout, looks up every view
 * once and sizes the window, so the chained setters can fill text and attach listeners right after
 * construction. Touching outside does not cancel it, and neither do key presses, so the buttons
 * have no effect until setPositiveBtn or setCancelBtn attaches a handler.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.UploadDataInfo;

public class UploadDataDialog extends Dialog implements DialogInterface.OnDismissListener {
    private static String TAG = "DeleteDialog";

    private Context mContext;
    private View contentView;

    private TextView sure, cancel;
    private TextView tv_company, tv_dir_name, tv_file_type_num, tv_file_num, tv_file_size;
    private UploadDataInfo uploadDataInfo;

    public UploadDataDialog(@NonNull Context context) {
        this(context, R.style.dialog);
    }

    public UploadDataDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    private void init() {
        // The layout is inflated with a null parent, so the XML root's layout attributes are
        // dropped; the explicit MATCH_PARENT by WRAP_CONTENT params below take their place.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        // Dialog.findViewById only finds these views after setContentView, so these lookups must
        // stay below it.
        sure = findViewById(R.id.sure);
        cancel = findViewById(R.id.cancel);
        tv_company = findViewById(R.id.tv_company);
        tv_dir_name = findViewById(R.id.tv_dir_name);
        tv_file_type_num = findViewById(R.id.tv_file_type_num);
        tv_file_num = findViewById(R.id.tv_file_num);
        tv_file_size = findViewById(R.id.tv_file_size);

        // The window is centered with no vertical offset and made narrower than the screen. For
        // example, a 1080 px wide screen with dp_100 resolving to 300 px gives a 780 px wide
        // dialog.
        int width = getDialogWidth(mContext);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.y = 0;
        lp.width = width;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    private int getDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // getDimensionPixelOffset converts the dimension to whole pixels by truncation, so the
        // width is an exact int.
        int dialogWidth = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.dp_100);
        return dialogWidth;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
     * to the layout's title view instead of the window title; it returns this for chaining.
     */
    public UploadDataDialog setTitle(String title) {
        TextView tv_title = findViewById(R.id.title);
        tv_title.setText(title);
        return this;
    }

    public UploadDataDialog setUploadDataInfo(UploadDataInfo uploadDataInfo) {
        this.uploadDataInfo = uploadDataInfo;
        // With null, the info field is cleared but the text views keep whatever they showed
        // before.
        if (uploadDataInfo != null) {
            tv_company.setText(uploadDataInfo.getCompanyName());
            tv_dir_name.setText(uploadDataInfo.getParentDirName());
            // The two counts get a unit suffix appended, so a total type of 3 is shown as 3
            // followed by the suffix; the size string is shown as returned.
            tv_file_type_num.setText(uploadDataInfo.getTotalType() + "项");
            tv_file_num.setText(uploadDataInfo.getTotalFileNum() + "个");
            tv_file_size.setText(uploadDataInfo.getTotalFileSize());
        }
        return this;
    }

    public UploadDataDialog setPositiveBtn(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
        return this;
    }

    public UploadDataDialog setCancelBtn(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }

    // Swallow all key events so the dialog can't be dismissed with the back key
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return true;
    }
}
