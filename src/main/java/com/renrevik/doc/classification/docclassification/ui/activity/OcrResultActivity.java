/*
 * Shows an OCR result as editable text next to its source image; both come from the "result" and
 * "path" extras. Save writes the current text to a new .txt file in an AsyncTask. Send shares the
 * text through the system chooser. Tapping the image opens it in ShowImageActivity. The saved
 * file's path is kept in txtPath. Each exit (title-bar left button, cancel, Back key) returns that
 * path with RESULT_OK when it is set, so the caller can show the file. Otherwise the activity
 * finishes with no result.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OcrResultActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = OcrResultActivity.class.getSimpleName();

    private View contentView;
    private EditText tv_result;
    private ImageView image;


    private TextView tv_save;
    private TextView tv_send;
    private TextView tv_cancel;

    private String path;//图片的地址

    /**
     * Null until the first successful save. Each later successful save replaces it with the newest
     * file's absolute path.
     */
    private String txtPath;

    /**
     * Created once in createContentView and reused by every save. The background task dismisses it
     * when writing ends.
     */
    private LoadingDialog dialog = null;

    @Override
    protected View createContentView(ViewGroup rootView) {

        String result = getIntent().getExtras().getString("result");

        contentView = LayoutInflater.from(this).inflate(R.layout.activity_ocr_result,rootView);

        tv_result = (EditText) contentView.findViewById(R.id.tv_result);
        image = (ImageView) contentView.findViewById(R.id.image);
        tv_save = (TextView) contentView.findViewById(R.id.tv_save);
        tv_send = (TextView) contentView.findViewById(R.id.tv_send);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_save.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        image.setOnClickListener(this);
        tv_result.setText(result);

        path = getIntent().getExtras().getString("path");


        // DiskCacheStrategy.ALL makes Glide keep both the source image and its resized versions on
        // disk.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);//所有都保存

        Glide.with(contentView.getContext()).load(path).apply(requestOptions).into(image);

        dialog = new LoadingDialog(this, R.style.loadingdialogstyle, R.layout.dialog_loading);
        // The dialog cannot be closed by tapping outside, so it stays up until the task dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);

        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        getTitleBar().getRightImg().setVisibility(View.GONE);

        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_ocr_result));

        // Does the same as the cancel button and the Back key: it returns txtPath when a file was
        // saved.
        getTitleBar().setOnLeftTitleClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(txtPath)){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", txtPath);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart()");
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_save:{
                // The text is read at click time, so the user's edits to the recognized text are
                // what get saved. Empty text is refused with a toast.
                String text = tv_result.getText().toString();
                if(StringUtils.isEmpty(text)){
                    Toast.makeText(this,"OCR识别结果为空！",Toast.LENGTH_SHORT).show();
                }else {
                    dialog.setText("正在生成Txt文件...");
                    dialog.show();

                    // The integer argument is only written to the log inside the task.
                    new TxtTask().execute(0);
                }
            }
            break;
            case R.id.tv_send:{
                String text = tv_result.getText().toString();
                if(StringUtils.isEmpty(text)){
                    Toast.makeText(this,"OCR识别结果为空！",Toast.LENGTH_SHORT).show();
                }else {
                    // ACTION_SEND with a text/plain type and EXTRA_TEXT lets the chooser list any
                    // app that accepts shared text.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "发送到"));
                }
            }
                break;
            case R.id.tv_cancel:{
                //退回到上一层
                if(!StringUtils.isEmpty(txtPath)){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", txtPath);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    finish();
                }
            }
            break;
            case R.id.image:{
                Intent intent = new Intent(this, ShowImageActivity.class);
                Bundle bundle =new Bundle();
                bundle.putString("uri",path);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            default:
            break;
        }
    }

    public class TxtTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "GreenDaoTask doInBackground :  " + integers[0]);
            File tempfileOne = new File(DocApplication.pathOther+ Utils.getPictureName()+".txt");
            if (!tempfileOne.exists()) {
                try {
                    tempfileOne.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos = null;
            boolean saved = false;
            try {
                // Append is false, so any existing file of that name is overwritten. The text is
                // written as UTF-8 bytes.
                fos = new FileOutputStream(tempfileOne,false);
                fos.write(tv_result.getText().toString().getBytes("utf-8"));
                fos.close();
                saved = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // txtPath changes only on success, so a failed save keeps the path of any earlier
            // successful save.
            if (saved) {
                txtPath = tempfileOne.getAbsolutePath();
            }
            final boolean success = saved;

            // The dialog and toast must be handled on the UI thread. This task returns null and
            // has no onPostExecute, so it posts them itself.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     if(dialog != null && dialog.isShowing()){
                         dialog.dismiss();
                     }
                    Toast.makeText(OcrResultActivity.this,success ? "保存成功，返回文件列表即可看见Txt文件!" : "保存失败！",Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets the same result as cancel before finishing.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!StringUtils.isEmpty(txtPath)){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path", txtPath);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                finish();
            }
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
        }else if(keyCode == KeyEvent.KEYCODE_HOME){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        // Every key, Back included, still reaches the default handling after the branches above.
        return super.onKeyDown(keyCode, event);
    }
}
