// Stand-in for com.jungly.gridpasswordview.GridPasswordView (GridPasswordView, not served by any registry).
// A 6-digit numeric password entry: one EditText, the layout's direct child, drawn as six boxes with a dot
// for each entered digit. The listener hears every change and, once 6 digits are in, onInputFinish.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GridPasswordView extends LinearLayout {

    private static final int PASSWORD_LENGTH = 6;

    private final EditText inputView;
    private OnPasswordChangedListener listener;

    public interface OnPasswordChangedListener {

        /** The password after every change. */
        void onTextChanged(String psw);

        /** The password once all 6 digits are entered. */
        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inputView = new GridEditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setSingleLine(true);
        inputView.setCursorVisible(false);
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        inputView.setMinimumHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                listener.onTextChanged(psw);
                if (psw.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(psw);
                }
            }
        });
        addView(inputView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        return inputView.getText().toString();
    }

    public void clearPassword() {
        inputView.setText("");
    }

    /** The input field, drawn as six boxes with a dot per digit instead of its text. */
    private static class GridEditText extends EditText {

        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GridEditText(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(density);
            linePaint.setColor(Color.GRAY);
            dotPaint.setColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float half = linePaint.getStrokeWidth() / 2;
            float cell = (getWidth() - 2 * half) / PASSWORD_LENGTH;
            float height = getHeight() - 2 * half;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, linePaint);
            for (int i = 1; i < PASSWORD_LENGTH; i++) {
                canvas.drawLine(half + i * cell, half, half + i * cell, half + height, linePaint);
            }
            float radius = Math.min(cell, height) / 8;
            int length = getText().length();
            for (int i = 0; i < length; i++) {
                canvas.drawCircle(half + (i + 0.5f) * cell, half + height / 2, radius, dotPaint);
            }
        }
    }
}
