/*
 * Second registration step: as soon as the screen opens it requests an SMS code for the phone
 * passed in the intent. It then either forwards the entered code to RegistStep3Activity or, when
 * the "from" extra is true, binds the phone with a password through BindMobileTask. GetverfCode
 * runs the request off the main thread and, on success, starts doCountdown, whose TimerTask posts
 * messages to handler once a second. The handler disables the resend button while counting down
 * and restores it when the count runs out. timer, timerTask and countdown are shared between the
 * timer thread and the handler, and onDestroy cancels the timer so no further ticks are posted.
 */
package com.mirito.android.park.activity.loginRegist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.animation.Attention.Swing;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.NormalDialog;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetVerfCodeService;
import com.mirito.android.park.service.MobileBindService;
import com.mirito.android.park.utils.BaseUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_regist_step2)
public class RegistStep2Activity extends BaseActivity {

    /**
     * Looked up with findViewById in initView rather than injected; shown and read only on the
     * bind path.
     */
    private EditText password_edit;
    private LinearLayout password_layout;

    /**
     * Set from the "phone" extra in initView, which onCreate runs before the first GetverfCode, so
     * the first request goes to this number.
     */
    String phone;
    // 重新获取验证码的倒计时秒数
    private int maxCount = 30;
    /**
     * Seconds still shown on the resend button; handler displays and then decrements it on each
     * tick, and resets it to maxCount when the countdown ends.
     */
    private int countdown = maxCount;
    /**
     * Both are null whenever no countdown is running. doCountdown creates them only when null and
     * handler case 1 clears them, so a second call during a countdown schedules no extra task.
     */
    Timer timer;
    TimerTask timerTask;
    // 是否绑定手机
    private boolean isBindMobile;

    @ViewInject(R.id.regist_txt)
    private TextView regist_txt;

    @ViewInject(R.id.verify_edit)
    private EditText verify_edit;

    @ViewInject(R.id.verify_btn)
    private Button verify_btn;

    @ViewInject(R.id.problem_txt)
    private TextView problem_txt;

    private void doCountdown() {

        if (timer == null) {
            // Daemon thread, so the timer does not keep the process alive.
            timer = new Timer(true);
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread, so it only posts messages and leaves all
                    // view changes to handler on the main thread.
                    if (countdown > 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        // With maxCount 30, the ticks at 0 to 29 seconds show 30 down to 1; the
                        // tick at 30 seconds finds countdown at 0, cancels this task and posts the
                        // reset message.
                        cancel();
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            // First run is immediate, then every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @OnClick(R.id.verify_btn)
    private void verify(View v) {
        // handler makes the button unclickable while counting down, so a resend is possible only
        // before a countdown starts or after it resets.
        new GetverfCode().execute(phone);
    }

    @OnClick(R.id.problem_txt)
    private void problem(View v) {

    }

    @OnClick(R.id.iv_left)
    private void back(View v) {
        confirBack();
    }

    /**
     * Shared by the back arrow and the system back key. The first button only closes the dialog;
     * the second closes it with superDismiss and finishes the activity.
     */
    private void confirBack() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.content("你还未注册完成，确定返回吗？")//
                .style(NormalDialog.STYLE_TWO)//
                .titleTextSize(23)//
                .btnText("取消", "确定")//
                .btnTextColor(Color.parseColor("#383838"), Color.parseColor("#383838"))//
                .btnTextSize(16f, 16f)//
                .showAnim(new Swing())//
                .show();

        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        }, new OnBtnClickL() {//
                    @Override
                    public void onBtnClick() {
                        dialog.superDismiss();
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        confirBack();
    }

    @OnClick(R.id.bt_next)
    private void confirm(View v) {
        String verify = verify_edit.getText().toString();
        if (TextUtils.isEmpty(verify)) {
            BaseUtil.showToast(this, "请输入验证码");
        } else {
            // Registration path: the code is not checked here but handed on with the phone, and
            // this screen finishes so that back from step 3 does not land on it.
            if (!isBindMobile) {// 不是绑定手机
                Intent intent = new Intent(this, RegistStep3Activity.class);
                intent.putExtra("verify", verify);
                intent.putExtra("phone", phone);
                startActivity(intent);
                finish();
            } else {
                // Bind path also requires a password; the params go in the order phone, password,
                // code, which is the order MobileBindService receives them.
                String password = password_edit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    BaseUtil.showToast(this, "请输入密码");
                } else {
                    // 绑定手机
                    new BindMobileTask().execute(phone, password, verify);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Null check needed because handler case 1 sets timer to null once a countdown ends.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Read before initView, which uses it to pick the layout; a missing extra defaults to
        // false, the registration path.
        isBindMobile = this.getIntent().getBooleanExtra("from", false);
        initView();
        new GetverfCode().execute(phone);
    }

    private void initView() {

        phone = this.getIntent().getStringExtra("phone");
        String showPhone = String.format("请输入 %s 收到的短信验证码:", phone);
        regist_txt.setText(showPhone);
        ((TextView) findViewById(R.id.title_txt)).setText("验证码");

        password_layout = (LinearLayout) findViewById(R.id.password_layout);
        password_edit = (EditText) findViewById(R.id.password_edit);
        // Binding shows the password field and relabels the button; registration hides the field.
        if (isBindMobile) {
            password_layout.setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.bt_next)).setText("绑定手机");
        } else {
            password_layout.setVisibility(View.GONE);
            ((Button) findViewById(R.id.bt_next)).setText("下一步");
        }
    }

    // 倒计时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is built on the main thread with the activity, so these cases may touch
            // views; what 0 is a tick and what 1 is the end.
            switch (msg.what) {
                case 0:
                    // 倒计时
                    verify_btn.setClickable(false);
                    verify_btn.setBackgroundColor(getResources().getColor(
                            R.color.titlelBgColorLight));
                    // Shows the value and then decrements it, e.g. countdown 30 displays "30秒" and
                    // leaves 29.
                    verify_btn.setText((countdown--) + "秒");
                    break;
                case 1:
                    // 倒计时结束，恢复获取验证码按钮
                    timer.cancel();
                    // Cleared so the next doCountdown builds a fresh pair; a cancelled Timer or
                    // TimerTask cannot be scheduled again.
                    timer = null;
                    timerTask = null;
                    verify_btn.setClickable(true);
                    verify_btn.setText("获取验证码");
                    verify_btn.setBackgroundColor(getResources().getColor(
                            R.color.bottom_layout));
                    countdown = maxCount;
                    break;

                default:
                    break;
            }
        }
    };

    // 获取验证码
    public class GetverfCode extends AsyncTask<String, Integer, ResultDataVO>
            implements DialogInterface.OnCancelListener {

        private ProgressHUD mProgressHUD;

        GetVerfCodeService codeService;

        @Override
        protected ResultDataVO doInBackground(String... params) {

            codeService = new GetVerfCodeService();
            // Every execute argument is passed to the service unchanged; callers here pass only
            // the phone.
            return codeService.getResult(params);
        }

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(RegistStep2Activity.this, "加载中",
                    false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {

            mProgressHUD.cancel();
            if (result.isSuccess()) {
                BaseUtil.showToast(RegistStep2Activity.this, "验证码已发送");
                // The countdown starts only after the server reports success; on failure the
                // button stays clickable and the server's message is shown.
                doCountdown();
            } else {
                BaseUtil.showToast(RegistStep2Activity.this, result
                        .getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dg) {
            // Cancelling closes only the HUD; the request keeps running and onPostExecute still
            // handles its result.
            mProgressHUD.cancel();
        }

    }

    public class BindMobileTask extends AsyncTask<String, Integer, ResultDataVO> {

        private ProgressHUD mProgressHUD;

        @Override
        protected ResultDataVO doInBackground(String... params) {

            return new MobileBindService().getResult(params);

        }

        @Override
        protected void onPreExecute() {
            // No cancel listener is given, unlike GetverfCode.
            mProgressHUD = ProgressHUD.show(RegistStep2Activity.this, "绑定中..",
                    false, true, null);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {

            mProgressHUD.cancel();
            if (result.isSuccess()) {
                BaseUtil.showToast(RegistStep2Activity.this, "绑定手机成功");
            } else {
                BaseUtil.showToast(RegistStep2Activity.this, result
                        .getMessage());
            }
            // Finishes after either outcome, so on failure the user sees the message but still
            // leaves this step.
            finish();
            super.onPostExecute(result);
        }

    }
}
