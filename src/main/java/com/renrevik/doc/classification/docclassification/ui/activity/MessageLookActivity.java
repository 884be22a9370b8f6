/*
 * Builds one static help page from the launching intent: createContentView inflates the layout,
 * reads type and fills the title and body text. initTitleBar picks the bar title from the same
 * type, so it matches the page only when createContentView has run first; otherwise type is still
 * 0 and the usage title is shown. Only the feedback branch reveals the input field and submit
 * button.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

/**
 * Text pages of the drawer, chosen by the int extra "type": 1 usage guide, 2 about encryption,
 * 3 submit a problem (a text field and a submit button).
 */
public class MessageLookActivity extends BaseActivity implements View.OnClickListener {

    private static final int TYPE_USE_DETAIL = 1;
    private static final int TYPE_ENCRYPTION = 2;
    private static final int TYPE_SUBMIT_PROBLEM = 3;

    private View contentView;
    private EditText et_problem;
    private int type;

    @Override
    protected View createContentView(ViewGroup group) {
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_message_look, group);
        // A missing or unknown value falls to the default branch, so type 7 also shows the usage
        // guide.
        type = getIntent().getIntExtra("type", TYPE_USE_DETAIL);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        et_problem = (EditText) contentView.findViewById(R.id.et_problem);
        View tv_submit = contentView.findViewById(R.id.tv_submit);
        // The listener is set on every page, but this branch code makes the button visible only on
        // the feedback page.
        tv_submit.setOnClickListener(this);
        switch (type) {
            case TYPE_ENCRYPTION:
                tv_title.setText("文件加密");
                tv_content.setText("1、在文件夹中长按进入编辑，选中文件后点击“加密”，设置6位解密口令，生成.me加密文件并上传；可选择同时删除原文件。\n" +
                        "2、.me文件只能用设置的口令解密。在预览中打开，或从其他应用用本应用打开.me文件时，输入口令即可解密查看。\n" +
                        "3、请牢记口令，口令错误无法解密。\n");
                break;
            case TYPE_SUBMIT_PROBLEM:
                tv_title.setText("问题反馈");
                tv_content.setText("请描述你在使用中遇到的问题或建议。");
                et_problem.setVisibility(View.VISIBLE);
                tv_submit.setVisibility(View.VISIBLE);
                break;
            default:
                // The app name from resources is prefixed to the guide heading.
                tv_title.setText(getString(R.string.app_name) + "使用说明");
                tv_content.setText("1、任务：在首页添加客户，创建年度任务；任务分待整理、待出报表、待收款、已完成四个阶段。\n" +
                        "2、文件夹：进入任务后按模板创建子任务文件夹，可新建、重命名、删除文件夹。\n" +
                        "3、拍照：在文件夹中拍照，或添加图片、视频和其他文件。\n" +
                        "4、编辑：长按文件进入编辑，可移动、复制、重命名、删除、分享。\n" +
                        "5、加密：选中文件设置口令，生成.me加密文件，输入口令才能打开。\n" +
                        "6、PDF：选中图片生成PDF文件。\n" +
                        "7、OCR：选中一张图片识别文字，保存为文本文件。\n" +
                        "8、发送到电脑：在任务详情中上传文件夹，把文件发送到PC客户端。\n");
                break;
        }
        return contentView;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.VISIBLE);
        // The title bar's right-hand image is hidden on all three pages.
        getTitleBar().getRightImg().setVisibility(View.GONE);
        if (type == TYPE_ENCRYPTION) {
            getTitleBar().setMasterTitle("关于加密");
        } else if (type == TYPE_SUBMIT_PROBLEM) {
            getTitleBar().setMasterTitle("提交问题");
        } else {
            getTitleBar().setMasterTitle("使用说明");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Trimmed first, so input of only spaces or newlines counts as empty and the page
                // stays open.
                if (StringUtils.isEmpty(et_problem.getText().toString().trim())) {
                    Toast.makeText(this, "请输入问题描述", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "提交成功，感谢你的反馈！", Toast.LENGTH_SHORT).show();
                    // The page closes right after the toast; the toast stays on screen, since it
                    // does not belong to this activity.
                    finish();
                }
                break;
        }
    }
}
