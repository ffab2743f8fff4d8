/*
 * Lets the user type a feedback message, capped at 200 weighted units, and send it from a
 * background task. A text watcher trims any input past the cap after each edit and refreshes a
 * label showing how many units remain. The send button rejects empty text, then hands the text to
 * FeedbackTask, which calls FeedbackService off the UI thread behind a progress dialog. On success
 * the screen closes; otherwise the returned message is shown and passed to notLogin.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.FeedbackService;
import com.mirito.android.park.utils.BaseUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The cap is in calculateLength units, not characters: 200 allows 200 non-ASCII characters or
     * about 400 ASCII ones.
     */
    private static final int MAX_COUNT = 200;
    /**
     * Shows MAX_COUNT minus the current weighted length, refreshed after every edit.
     */
    private TextView mTvText;
    private EditText mFeedBackEdit = null;
    private TextView search_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        mTvText = (TextView) findViewById(R.id.tv_feedbacak);
        mFeedBackEdit = (EditText) findViewById(R.id.et_feedback);
        mFeedBackEdit.addTextChangedListener(mTextWatcher);

        ((TextView) findViewById(R.id.title_txt)).setText("意见反馈");
        // The title bar's search_txt view is reused here as the send button.
        search_txt=(TextView) findViewById(R.id.search_txt);
		search_txt.setOnClickListener(this);
		search_txt.setVisibility(View.VISIBLE);
		search_txt.setText("发送");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_back:
                finish();
                break;
            case R.id.search_txt:
                sendFeedBack();
                break;
        }
    }


    private void sendFeedBack() {
        // Only zero-length text is rejected; text made only of spaces still passes
        // TextUtils.isEmpty and is sent.
        if (TextUtils.isEmpty(mFeedBackEdit.getText().toString())) {
            BaseUtil.showToast(this, "请填写内容");
            return;
        }

        // The text is the task's only parameter, and doInBackground passes the whole array on to
        // FeedbackService.
        new FeedbackTask().execute(new String[]{mFeedBackEdit.getText().toString()});
    }


    private TextWatcher mTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;

        public void afterTextChanged(Editable s) {
            editStart = mFeedBackEdit.getSelectionStart();
            editEnd = mFeedBackEdit.getSelectionEnd();

            // The watcher is detached while trimming because s.delete edits the text, which would
            // otherwise re-enter afterTextChanged; it is attached again afterwards.
            mFeedBackEdit.removeTextChangedListener(mTextWatcher);
            // Each pass deletes the character just before the cursor and moves the cursor back
            // one, so overflow is cut from the insertion point backwards until the weighted length
            // fits.
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            mFeedBackEdit.setSelection(editStart);

            mFeedBackEdit.addTextChangedListener(mTextWatcher);

            setLeftCount();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };


    /**
     * Characters 1 to 126 count 0.5 and all others count 1, and the sum is rounded. For example,
     * "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which Math.round turns into 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }



    private void setLeftCount() {
        // Because the watcher keeps the weighted length at or below MAX_COUNT, this count does not
        // go below zero after a trim.
        mTvText.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    private long getInputCount() {
        return calculateLength(mFeedBackEdit.getText().toString());
    }

    public class FeedbackTask extends AsyncTask<String, Integer, ResultDataVO> implements
            DialogInterface.OnCancelListener {
        private ProgressHUD mProgressHUD;
        @Override
        protected ResultDataVO doInBackground(String... params) {
            FeedbackService service = new FeedbackService();
            return service.getResult(params);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is cancelable, with this task as its cancel listener. onCancel only
            // dismisses the dialog, so the request keeps running and onPostExecute still fires.
            mProgressHUD = ProgressHUD.show(FeedbackActivity.this, "处理中", false, true, this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDataVO result) {
            mProgressHUD.cancel();
            // On success a toast is shown and the activity finishes. On failure the server message
            // is shown and also passed to notLogin.
            if (result.isSuccess()) {
                BaseUtil.showToast(FeedbackActivity.this, "反馈成功");
                finish();
            } else {
                BaseUtil.showToast(FeedbackActivity.this, result.getMessage());
                notLogin(result.getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            mProgressHUD.cancel();
        }
    }

    /**
     * Reads this app's own versionName from PackageManager. A lookup failure is passed to the
     * caller as a checked Exception.
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

}
