/*
 * Handles the guide screen's enter button, which sends the user on to the next screen. If a stored
 * account with a non-empty password exists, GreenDaoTaskUtil runs. Its result opens the main
 * screen on success or the data-initialisation screen on failure. Without such an account the
 * login screen opens instead. Every route finishes the hosting activity, so the guide is not left
 * on the back stack.
 */
package com.renrevik.doc.classification.docclassification.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.callback.OnGreenDaoSuccess;
import com.renrevik.doc.classification.docclassification.ui.activity.InitDataActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.LoginActivity;
import com.renrevik.doc.classification.docclassification.ui.activity.Main_New_Activity;
import com.renrevik.doc.classification.docclassification.util.GreenDaoTaskUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import org.json.JSONObject;

public class GuideTwoFragment extends MyBaseFragment implements View.OnClickListener, VolleyUtil.NetWorkCallback {

    private static final String TAG = GuideTwoFragment.class.getSimpleName();
    private View rootView;
    private VolleyUtil volleyUtil;
    /**
     * Posts the routing runnable on the thread that created the fragment, normally the main
     * thread, where starting activities is allowed.
     */
    private Handler handler = new Handler();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_guide_two, null);
        volleyUtil = new VolleyUtil(getActivity(), this);
        rootView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button stops a second tap from starting another task and a second
                // activity.
                view.setEnabled(false);
                doTask();
            }
        });
        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "TalkFragment onResume");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_enter:
                break;
            default:
                break;
        }
    }

    private void doTask() {
        // A zero delay still defers the routing until the current click handling has finished on
        // the message queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null account or an empty password both route to login; only a stored password
                // skips it.
                if (DocApplication.accountInfo != null && !StringUtils.isEmpty(DocApplication.accountInfo.getPassword())) {
                    new GreenDaoTaskUtil(new OnGreenDaoSuccess() {
                        @Override
                        public void isSuccess(boolean isSuccess) {
                            // The task's result can arrive after the fragment has left its
                            // activity; returning when getActivity is null avoids starting an
                            // activity from a detached fragment.
                            if (getActivity() == null) {
                                return;
                            }
                            if (isSuccess) {
                                Intent intent = new Intent(getActivity(), Main_New_Activity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                Intent intent = new Intent(getActivity(), InitDataActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }, getActivity()).execute(0);
                } else {
                    // The login route also finishes the activity, so pressing back from login does
                    // not return to the guide.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }, 0);
    }


    @Override
    public void onResponse(JSONObject jsonObject, boolean isSuccess, String json) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

}
