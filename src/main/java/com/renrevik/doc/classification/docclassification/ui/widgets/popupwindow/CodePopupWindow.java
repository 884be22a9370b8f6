/*
 * Collects a passphrase in a GridPasswordView popup and hands it to a CodeCallback. In encode mode
 * the passphrase is being set and a delete toggle is shown; in decode mode the passphrase is being
 * entered. show resets the toggle and the grid, then either mode shows the popup at the top, dims
 * the activity and asks Utils to open the soft keyboard. When the grid reports its input finished,
 * the keyboard is hidden, the popup is dismissed and the callback receives the mode, the text and
 * the toggle state. The caller then answers with success, which only dismisses, or errorPassword,
 * which clears the grid and shows the popup again.
 */
package com.renrevik.doc.classification.docclassification.ui.widgets.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.jungly.gridpasswordview.GridPasswordView;

public class CodePopupWindow extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {

    private static final String TAG = "CodePopupWindow";
    /**
     * This holds the mode reported to the callback; doEncode and doDecode set it, not show's
     * parameter of the same name.
     */
    private boolean isEndcode;
    private View view, rootView;
    private Context context;
    private Activity activity;
    private RelativeLayout skip_layout;
    private LinearLayout toggle_layout;
    private GridPasswordView gridPasswordView;
    private ImageView delet_skip;
    private Button skip_btn;
    private TextView en_or_de;
    private ToggleButton toggle_delete;
    private CodeCallback codeCallback;
    private EditText editText;
    private String passWord;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, which must therefore
     * have one; it is used to post the error toast and is passed to the keyboard helper.
     */
    private Handler handler = new Handler();

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public CodePopupWindow(View view, int w, int h, boolean focus, Context context, Activity activity, CodeCallback codeCallback) {
        super(view, w, h, focus);
        this.view = view;
        this.context = context;
        this.activity = activity;
        this.codeCallback = codeCallback;
        init();
    }


    public void show(View rootView, boolean isEndcode) {
        Log.d(TAG, "show  isEndcode =" + isEndcode);
        // The toggle and grid are reset on each show, so a reopened popup never carries the last
        // entry or delete choice.
        toggle_delete.setChecked(false);
        gridPasswordView.clearPassword();
        this.rootView = rootView;
        // Encode mode shows and dims here before doEncode runs, while doDecode does both itself;
        // either way the popup ends up visible and the background dimmed.
        if (isEndcode) {
            toggle_layout.setVisibility(View.VISIBLE);
            showAtLocation(rootView, Gravity.TOP, 0, 0);
            Utils.setBackgroundAlpha(0.3f, activity);
            doEncode();
        } else {
            toggle_layout.setVisibility(View.GONE);
            doDecode();
        }
    }

    private void init() {
        Log.d(TAG, " init()");
        skip_layout = view.findViewById(R.id.skip_layout);
        gridPasswordView = view.findViewById(R.id.password_view);
        delet_skip = view.findViewById(R.id.delet_skip);
        skip_btn = view.findViewById(R.id.skip_btn);
        en_or_de = view.findViewById(R.id.en_or_de);
        toggle_delete = view.findViewById(R.id.toggle_delete);
        toggle_layout = view.findViewById(R.id.toggle_layout);
        delet_skip.setOnClickListener(this);
        skip_btn.setOnClickListener(this);
        // Grab the hidden input field inside the password grid
        for (int i = 0; i < gridPasswordView.getChildCount(); i++) {
            View childView = gridPasswordView.getChildAt(i);
            if (childView instanceof EditText) {
                editText = (EditText) childView;
                // Only the first EditText child is taken. initEvent depends on this field, so the
                // grid must contain an EditText as a direct child.
                break;
            }
        }
        setOnDismissListener(this);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        initEvent();
    }

    private void doEncode() {
        Log.d(TAG, "doEncode ");
        Utils.showInputMethod(handler, context, 500);
        isEndcode = true;
        en_or_de.setText("设置解密口令");
    }

    private void doDecode() {
        isEndcode = false;
        en_or_de.setText("输入解密口令");
        Utils.showInputMethod(handler, context, 500);
        showAtLocation(rootView, Gravity.TOP, 0, 0);
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    private void initEvent() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Log.d(TAG, "onEditorAction  " + i);
                // Pressing Done with fewer than 6 characters, for example "123", posts an error
                // toast and clears the grid. Returning false leaves the editor's own Done handling
                // in place.
                if (i == EditorInfo.IME_ACTION_DONE && gridPasswordView.getPassWord().length() < 6) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "口令错误", Toast.LENGTH_SHORT).show();
                            gridPasswordView.clearPassword();
                        }
                    });
                }
                return false;
            }
        });
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                Log.d(TAG, "onTextChanged");
            }

            @Override
            public void onInputFinish(String psw) {
                Log.d(TAG, "onInputFinish");
                // Dismissing first runs onDismiss, which restores full opacity before the callback
                // runs, so a callback that calls errorPassword dims and shows the popup again
                // cleanly.
                Utils.hideInputMethod(context, editText);
                dismiss();
                codeCallback.setResult(isEndcode, gridPasswordView.getPassWord(), toggle_delete.isChecked());
            }
        });
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, " onClick()");
        // Only delet_skip has its own case; any click, including skip_btn, ends by clearing the
        // grid.
        switch (view.getId()) {
            case R.id.delet_skip:
                skip_layout.setVisibility(View.VISIBLE);
                dismiss();
                break;
        }
        gridPasswordView.clearPassword();
    }

    @Override
    public void onDismiss() {
        Log.d(TAG, "onDismiss");
        Utils.setBackgroundAlpha(1f, activity);
    }

    public void success() {
        dismiss();
    }

    /**
     * This reuses the rootView saved by show, so show must have run at least once before it is
     * called.
     */
    public void errorPassword() {
        gridPasswordView.clearPassword();
        Utils.showInputMethod(handler, context, 500);
        showAtLocation(rootView, Gravity.TOP, 0, 0);
        Utils.setBackgroundAlpha(0.3f, activity);
    }

    /**
     * The callback receives the mode, the entered text and whether the delete toggle was checked.
     */
    public interface CodeCallback {
        void setResult(boolean isEndcode, String passWord, boolean isDelete);
    }
}
