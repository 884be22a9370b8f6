/*
 * Settings screen that mirrors four shared-preference values: a compression percentage on a seek
 * bar and on/off switches for encryption, destroy and camera. Each control is first filled from
 * its stored string. Only then does it get a listener that writes each later change straight back,
 * so there is no save step. The switches store "1" or "0", and the percentage is stored as its
 * decimal text.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "SettingActivity";


    private View contentView;
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle("设置");
    }
    private TextView tv_percent;//百分比显示
    private EditText ed_password;
    private EditText ed_password_again;

    private ToggleButton toggle_encryption_open;
    private ToggleButton toggle_destroy_open;
    private ToggleButton toggle_camera_open;

    private SeekBar seek_bar;

    @Override
    protected View createContentView(ViewGroup rootView) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_settings, rootView);


        tv_percent = (TextView) contentView.findViewById(R.id.tv_percent);

        ed_password = (EditText) contentView.findViewById(R.id.ed_password);
        ed_password_again = (EditText) contentView.findViewById(R.id.ed_password_again);

        toggle_encryption_open = (ToggleButton)contentView.findViewById(R.id.toggle_encryption_open);
        toggle_destroy_open = (ToggleButton)contentView.findViewById(R.id.toggle_destroy_open);
        toggle_camera_open = (ToggleButton)contentView.findViewById(R.id.toggle_camera_open);

        seek_bar = (SeekBar)contentView.findViewById(R.id.seek_bar);


        // The stored value is parsed with Integer.valueOf, so it must be a decimal integer.
        // Example: "35" sets progress 35 and the label "35%". A missing or empty value falls back
        // to 10.
        String percent = SharedPreferenceUtil.getSahrePreference(this, "compress_percent");//压缩的百分比
        Log.d(TAG, "percent =" + percent);
        if(!StringUtils.isEmpty(percent)){
            // The progress is set before initEvent attaches the seek-bar listener, so restoring it
            // does not save it again.
            seek_bar.setProgress(Integer.valueOf(percent));
            tv_percent.setText(percent+"%");
        }else {
            //默认10%压缩大小
            seek_bar.setProgress(10);
            tv_percent.setText("10%");
        }

        initEvent();
        return contentView;
    }



    private void initEvent(){


        // Any stored value other than "0" turns the switch on; a missing or empty value turns it
        // off. Example: "1" is checked, "0" is not.
        String encryption = SharedPreferenceUtil.getSahrePreference(this, "encryption");//加密打开了吗
        if(StringUtils.isEmpty(encryption)){
            toggle_encryption_open.setChecked(false);
        }else {
            if(encryption.equals("0")){
                toggle_encryption_open.setChecked(false);
            }else {
                toggle_encryption_open.setChecked(true);
            }
        }

        String destroy = SharedPreferenceUtil.getSahrePreference(this, "destroy");//销毁打开了吗
        if(StringUtils.isEmpty(destroy)){
            toggle_destroy_open.setChecked(false);
        }else {
            if(destroy.equals("0")){
                toggle_destroy_open.setChecked(false);
            }else {
                toggle_destroy_open.setChecked(true);
            }
        }

        String camera = SharedPreferenceUtil.getSahrePreference(this, "camera");//相机打开了吗
        if(StringUtils.isEmpty(camera)){
            toggle_camera_open.setChecked(false);
        }else {
            if(camera.equals("0")){
                toggle_camera_open.setChecked(false);
            }else {
                toggle_camera_open.setChecked(true);
            }
        }

        // Listeners are attached after setChecked, so restoring the saved state above triggers no
        // writes.
        toggle_encryption_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                   SharedPreferenceUtil.setSharedPreference(SettingActivity.this,"encryption",String.valueOf(1));
                }else {
                   SharedPreferenceUtil.setSharedPreference(SettingActivity.this,"encryption",String.valueOf(0));
                }
            }
        });


        toggle_destroy_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                   SharedPreferenceUtil.setSharedPreference(SettingActivity.this,"destroy",String.valueOf(1));
                }else {
                   SharedPreferenceUtil.setSharedPreference(SettingActivity.this,"destroy",String.valueOf(0));
                }
            }
        });

        toggle_camera_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                   SharedPreferenceUtil.setSharedPreference(SettingActivity.this,"camera",String.valueOf(1));
                }else {
                   SharedPreferenceUtil.setSharedPreference(SettingActivity.this,"camera",String.valueOf(0));
                }
            }
        });

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Saves on every progress step, including during a drag, because the fromUser flag
                // b is not checked. The label is updated alongside so it always matches the stored
                // value.
                Log.d(TAG, "onProgressChanged progress =" + i);
                SharedPreferenceUtil.setSharedPreference(SettingActivity.this,"compress_percent" , String.valueOf(i));
                tv_percent.setText(i+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

                default:
                break;
        }
    }

}
