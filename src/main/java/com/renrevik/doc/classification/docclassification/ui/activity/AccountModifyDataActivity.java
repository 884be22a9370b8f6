/*
 * Lets the user edit account profile fields and a province, city and district region, then submits
 * only the fields that were filled in. onClick handles two rows: the submit button builds a
 * request map from non-empty inputs, and the region row loads province.json from assets on a
 * worker thread the first time. initJsonData parses that file into three parallel lists
 * (provinces, cities per province, districts per city) and posts MSG_LOAD_SUCCESS to mHandler,
 * which opens the picker on the main thread. The picker's selection fills the region label and the
 * three code fields that submit sends later, so a region can only be chosen once the load thread
 * has finished.
 */
package com.renrevik.doc.classification.docclassification.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.JsonBean;
import com.renrevik.doc.classification.docclassification.util.GetJsonDataUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountModifyDataActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AccountModifyDataActivity.class.getSimpleName();

    private View contentView;
    private EditText ed_phone, ed_company_name, ed_company_name_simple, ed_invite_code, ed_receive_people;
    private EditText ed_taitou, ed_nashui_num, ed_address;
    /**
     * Shows the chosen region as joined names; a non-empty label is what makes submit include the
     * three region fields.
     */
    private TextView ed_eare;
    /**
     * Set only by the picker's selection callback, to the selected province, city and district
     * names; null until a region is chosen.
     */
    private String provinceCode, cityCode, areaCode;


    private static boolean isLoaded = false;

    /**
     * Loader for the region data. It is created on the first region click and kept, so its state
     * decides whether a later click opens the picker or does nothing while loading is still
     * running.
     */
    private Thread thread;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * Three parallel lists read together: options1Items[p] is a province, options2Items[p][c] its
     * city names and options3Items[p][c][d] that city's districts, so all three must be filled in
     * the same loop order.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_acount_modify_data, viewGroup);
        ed_company_name = (EditText) contentView.findViewById(R.id.ed_company_name);
        ed_company_name_simple = (EditText) contentView.findViewById(R.id.ed_company_name_simple);
        ed_eare = (TextView) contentView.findViewById(R.id.ed_eare);
        ed_invite_code = (EditText) contentView.findViewById(R.id.ed_invite_code);
        ed_taitou = (EditText) contentView.findViewById(R.id.ed_taitou);
        ed_nashui_num = (EditText) contentView.findViewById(R.id.ed_nashui_num);
        ed_address = (EditText) contentView.findViewById(R.id.ed_address);
        ed_phone = (EditText) contentView.findViewById(R.id.ed_phone);
        ed_receive_people = (EditText) contentView.findViewById(R.id.ed_receive_people);
        contentView.findViewById(R.id.add).setOnClickListener(this);
        contentView.findViewById(R.id.layout_eare).setOnClickListener(this);
        return contentView;
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightImg().setVisibility(View.GONE);
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setMasterTitle(getResources().getString(R.string.str_acount_modify_data));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                VolleyUtil volleyUtil = new VolleyUtil(this, new VolleyUtil.NetWorkCallback() {
                    @Override
                    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {
                        if (isSuccess) {
                            Toast.makeText(AccountModifyDataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
                // Tracks whether at least one editable field was filled; the id alone does not
                // count, so an empty form sends nothing.
                boolean isHasData = false;
                Map<String, String> map = new HashMap<>();
                // The account id is always sent to identify the record; every other key is added
                // only when its input is non-empty.
                map.put("id", String.valueOf(DocApplication.accountInfo.getId()));
                String st_phone = ed_phone.getText().toString();
                if (!StringUtils.isEmpty(st_phone)) {
                    // Only the length is checked. Exactly 11 characters is accepted, while a
                    // 10-digit entry shows the error toast and returns before any request is made.
                    if (st_phone.length() != 11) {
                        Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        isHasData = true;
                        map.put("recPhone", st_phone);
                    }
                }

                String st_company_name = ed_company_name.getText().toString();
                if (!StringUtils.isEmpty(st_company_name)) {
                    isHasData = true;
                    map.put("accountFullName", st_company_name);
                }

                String st_company_name_simple = ed_company_name_simple.getText().toString();
                if (!StringUtils.isEmpty(st_company_name_simple)) {
                    isHasData = true;
                    map.put("account", st_company_name_simple);
                }

                String st_eare = ed_eare.getText().toString();
                // The region label is only filled by the picker, so a non-empty label means
                // provinceCode, cityCode and areaCode were set together.
                if (!StringUtils.isEmpty(st_eare)) {
                    isHasData = true;
                    map.put("provinceCode", provinceCode);
                    map.put("cityCode", cityCode);
                    map.put("areaCode", areaCode);
                }
                String st_invite_code = ed_invite_code.getText().toString();
                if (!StringUtils.isEmpty(st_invite_code)) {
                    isHasData = true;
                    map.put("invitedCode", st_invite_code);
                }

                String st_taitou = ed_taitou.getText().toString();
                if (!StringUtils.isEmpty(st_taitou)) {
                    isHasData = true;
                    map.put("invoiceTitle", st_taitou);
                }

                String st_nashui_num = ed_nashui_num.getText().toString();
                if (!StringUtils.isEmpty(st_nashui_num)) {
                    isHasData = true;
                    map.put("taxpayer", st_nashui_num);
                }
                String st_address = ed_address.getText().toString();
                if (!StringUtils.isEmpty(st_address)) {
                    isHasData = true;
                    map.put("address", st_address);
                }

                String st_receive_people = ed_receive_people.getText().toString();
                if (!StringUtils.isEmpty(st_receive_people)) {
                    isHasData = true;
                    map.put("recUserName", st_receive_people);
                }
                // The request is sent only when something was entered. On success the inner
                // callback shows a toast and finishes the activity; a failure leaves the form
                // open.
                if (isHasData) {
                    volleyUtil.getFromServiceByString(map, "http://server.example/archive/user/modifyAdminInfo.do",
                            "正在修改", this, true, true);
                } else {
                    Toast.makeText(this, "请至少填写修改一项资料！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_eare:
                // The first click only starts the background load; the picker opens later, when
                // that thread's success message reaches the handler.
                if (thread == null) {
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initJsonData();
                        }
                    });
                    thread.start();
                } else if (!thread.isAlive()) {
                    showPickerView();
                }
                break;
        }
    }


    /**
     * Created on the main thread, so handleMessage runs there and can touch views after the worker
     * thread posts to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts the loader only if none exists, the same guard as in onClick, so the JSON
                // is parsed at most once per activity instance.
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;
                // Posted by initJsonData after the lists are filled, so showPickerView reads
                // complete data on the main thread.
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    showPickerView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread: it reads and parses the asset, builds the three lists, then hands
     * control back through mHandler.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        // If parsing fails, parseData returns what it parsed so far, possibly empty, so the loops
        // below add only those provinces.
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // For each city the name goes into the second-level list, and its district names go
            // into the third-level list at the same index c.
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                // addAll copies the district names into a new list, so the picker data does not
                // share the list object held by JsonBean.
                city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }

        // Success is posted even when parsing produced an empty list, so the picker still opens,
        // with no rows.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }


    private void showPickerView() {// 弹出选择器

        // The listener maps the three selected indexes back into the parallel lists; for example,
        // indexes (2, 0, 3) read options1Items[2], options2Items[2][0] and options3Items[2][0][3].
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";

                // Each level falls back to an empty string when its list is empty, so a province
                // without cities still produces a label from the province name alone.
                String opt2tx = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(options2) : "";

                String opt3tx = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3) : "";

                // The label joins the three names with no separator; the same names, not numeric
                // codes, are stored in the code fields for submission.
                String tx = opt1tx + opt2tx + opt3tx;
                provinceCode = opt1tx;
                cityCode = opt2tx;
                areaCode = opt3tx;
                ed_eare.setText(tx);

            }
        })
                .setContentTextSize(14)

                .setTitleBgColor(getResources().getColor(R.color.color_0396ff))
                .setTitleText("城市选择")
                .setCancelColor(getResources().getColor(R.color.color_333333))
                .setSubmitColor(getResources().getColor(R.color.color_ff9f11))
                .setTitleColor(getResources().getColor(R.color.colorWhite))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .isDialog(true)
                .build();

        //修改dialog默认布局
        Dialog mDialog = pvOptions.getDialog();
        // In dialog mode the picker's container is stretched to full width with zero side margins
        // and pinned to the bottom, so it appears as a bottom sheet.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvOptions.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                // A low dim amount keeps the activity behind mostly visible while the picker is
                // open.
                dialogWindow.setDimAmount(0.1f);
            }
        }

        // The three lists must have matching outer sizes, as initJsonData builds them, for the
        // picker's linked wheels to index them.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Parses the JSON array text one element at a time with Gson; any exception stops the loop and
     * keeps the entries parsed so far.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The handler has no case for MSG_LOAD_FAILED, so this message leaves the screen as it
            // is, and initJsonData still posts success afterwards.
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

}
