/*
 * Final registration step: it takes the phone and SMS code passed from RegistStep2Activity,
 * collects a password, a nickname and an optional recommend field, and sends them with the current
 * city through RegistTask. On success it stores the phone and password on BaseApplication and sets
 * needFreshLoginActivity, so the login screen can be refreshed, then finishes. On failure it stays
 * open and shows the server's message.
 */
package com.mirito.android.park.activity.loginRegist;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.RegistService;
import com.mirito.android.park.utils.BaseUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_regist_step3)
public class RegistStep3Activity extends BaseActivity {

    /**
     * Read once in initView from the "phone" and "verify" extras that RegistStep2Activity sets;
     * the code is the one typed there.
     */
    private String phone, verf_code;
    @ViewInject(R.id.password_edit)
    private EditText password_edit;
    @ViewInject(R.id.nickname_edit)
    private EditText nickname_edit;
    @ViewInject(R.id.recommend_edit)
    private TextView recommend_edit;

    @OnClick(R.id.iv_left)
    private void back(View v) {
        // Leaves without a confirmation dialog, and the entered fields are dropped.
        finish();
    }

    @OnClick(R.id.bt_next)
    private void confirm(View v) {
        String password = password_edit.getText().toString();
        // Password and nickname are required, checked in that order; the recommend field may be
        // empty.
        if (TextUtils.isEmpty(password)) {
            BaseUtil.showToast(this, "请输入密码");
        } else {
            String nickname = nickname_edit.getText().toString();
            if (TextUtils.isEmpty(nickname)) {
                BaseUtil.showToast(this, "请输入一个昵称，便于别人称呼你");
            } else {
                // City stays an empty string when BaseApplication has no location. The eight
                // params are positional: phone, code, nickname, password twice, nickname again,
                // recommend text and city, in the order RegistService receives them.
                String city = "";
                if (BaseApplication.getInstance().getLocation() != null) {

                    city = BaseApplication.getInstance().getLocation().getCity();
                }

                // 注册
                new RegistTask().execute(phone, verf_code, nickname, password,
                        password, nickname, recommend_edit.getText().toString(),
                        city);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_txt)).setText("用户注册");

        phone = this.getIntent().getStringExtra("phone");
        verf_code = this.getIntent().getStringExtra("verify");

    }

    public class RegistTask extends AsyncTask<String, Integer, ResultDataVO>
            implements DialogInterface.OnCancelListener {

        private ProgressHUD mProgressHUD;

        RegistService registService;

        public RegistTask() {
        }

        @Override
        protected ResultDataVO doInBackground(String... params) {
            // A new service is created on each run, on the background thread, and gets every
            // execute argument unchanged.
            registService = new RegistService();
            return registService.getResult(params);
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(RegistStep3Activity.this, "加载中",
                    false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {

            // The HUD closes first in both branches; the server result then decides between
            // finishing and staying.
            mProgressHUD.cancel();
            if (result.isSuccess()) {

                BaseUtil.showToast(RegistStep3Activity.this, "注册完成");

                // 更新登录页面
                BaseApplication.getInstance().needFreshLoginActivity = true;
                // The password is read again from the field at this point, not taken from the
                // submitted params.
                BaseApplication.getInstance().loginMobile = phone;
                BaseApplication.getInstance().loginPsw = password_edit.getText()
                        .toString();

                finish();
            } else {
                BaseUtil.showToast(RegistStep3Activity.this, result
                        .getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dg) {
            // Cancelling closes only the HUD; the task is not cancelled, and onPostExecute still
            // runs when the request returns.
            mProgressHUD.cancel();
        }

    }

}
