/*
 * Logs a user in by phone number and SMS code. onCreate binds the views and registers an SMS event
 * handler. The send-code button validates the number, asks SMSSDK to send a code with the +86
 * prefix, and starts a 60-second countdown that locks the button. The login button validates the
 * number and the code length, then submits the code. The SDK callback posts event 2829 when it
 * reports result -1 for event 3, and eventBus then stores the phone number under "loginname_key10"
 * and closes the screen. onDestroy unregisters the bus and the SMS handler and cancels the
 * countdown.
 */
package com.renbetia.pic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ClickGuard;
import app.util.KvStoreFacade;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calsatro.pic.RepairBaseActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUserLoginActivity extends RepairBaseActivity implements OnClickListener {

    public RelativeLayout titleBar;
    public ImageView backButton;
    public TextView titleText;
    public Button loginButton;
    public EditText phoneEdit, codeEdit;
    public Button sendCodeButton;
    public Animation animation = null;
    /**
     * Created in initViews with 60 seconds in total and one-second ticks; it is restarted on each
     * accepted send-code tap.
     */
    public CodeCountDownTimer codeTimer;
    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    public EventHandler smsHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            setContentView(R.layout.activity_repair_login);
            initViews(savedInstanceState);
            // This runs only if layout and view binding succeed, because an exception in them
            // skips it.
            registerSmsHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.app_full_name, getString(R.string.login)));

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.editxt_phone_number);

        codeEdit = (EditText) findViewById(R.id.editxt_varification_code);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        sendCodeButton.setOnClickListener(this);
        codeTimer = new CodeCountDownTimer(60 * 1000, 1000);

        titleBar = (RelativeLayout) findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(ResourceUtils.getColor(mContext, R.color.title_bar));
        backButton.setImageResource(R.mipmap.top_icon_left_press);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (null != animation) {
            animation.cancel();
            animation = null;
        }

        SMSSDK.unregisterEventHandler(smsHandler);
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 校验手机号格式
    public boolean isValidPhone(String phone) {
        // The number must be exactly 11 digits, starting with 1 and then a digit from 3 to 9. For
        // example, 13912345678 matches, 12912345678 fails on the second digit, and a 10-digit
        // number fails on length.
        String check = "^[1][3-9][0-9]{9}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(phone);
        boolean isMatched = matcher.matches();
        return isMatched;
    }

    public final void registerSmsHandler() {

        smsHandler = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // 提交验证码成功，验证通过
                if (result == -1 && event == 3) {
                    EventEntity<String> mEvent = new EventEntity<>(2829, "", "");
                    EventBus.getDefault().post(mEvent);
                } else if (result != -1) {
                    // For any result other than -1, event 3 selects the wrong-code message and
                    // every other event selects the send-failed message. The toast is posted to
                    // the UI thread. A result of -1 for any event other than 3 produces nothing.
                    final int message = event == 3 ? R.string.sms_wrong_code : R.string.sms_send_failed;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(mContext, getString(message));
                        }
                    });
                }
            }
        };
        // 注册监听器
        SMSSDK.registerEventHandler(smsHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                // The trimmed number is checked first for emptiness and then for format, and each
                // failure shows its own prompt.
                if (!phoneEdit.getText().toString().trim().equals("")) {
                    if (isValidPhone(phoneEdit.getText().toString().trim())) {
                        SMSSDK.getVerificationCode("+86", phoneEdit.getText().toString().trim());
                        // The countdown starts as soon as the request is made, whether or not the
                        // SDK later reports a failure.
                        codeTimer.start();
                    } else {
                        ToastUtils.showToast(mContext, "请输入正确的手机号码");
                    }
                } else {
                    ToastUtils.showToast(mContext, "请输入手机号码");
                }
                break;
            case R.id.btn_login:
                // 防止频繁重复点击
                if (!ClickGuard.isFastClick()) {
                    if (!phoneEdit.getText().toString().trim().equals("")) {
                        if (isValidPhone(phoneEdit.getText().toString().trim())) {
                            // The trimmed code must be 4 to 8 characters long, and an empty code
                            // already fails the length test. For example, "123" is rejected and
                            // "123456" is submitted.
                            if (codeEdit.getText().toString().trim().equals("") || codeEdit.getText().toString().trim().length() < 4 || codeEdit.getText().toString().trim().length() > 8) {
                                ToastUtils.showToast(mContext, "验证码错误，请重新输入");
                            } else {
                                // The outcome arrives later through smsHandler, not from this
                                // call.
                                SMSSDK.submitVerificationCode("+86", phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
                            }
                        } else {
                            ToastUtils.showToast(mContext, "请输入正确的手机号码");
                        }
                    } else {
                        ToastUtils.showToast(mContext, "请输入手机号码");
                    }
                }
                break;

            case R.id.back_button:
                closeActivity();
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Message what 0 shows the loading dialog and 1 dismisses it; other values do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoadingDialog();
                    break;
                case 1:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    private Handler mainHandler = new Handler();

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(final EventEntity<String> event) {
        switch (event.what) {
            case 2829: {
                // Both branches end with the trimmed phone number, read at event time, stored
                // under the same key; the true branch removes the old entry first.
                if (KvStoreFacade.getBoolean("loginname_key10")) {
                    KvStoreFacade.remove("loginname_key10");
                    KvStoreFacade.putString("loginname_key10", phoneEdit.getText().toString().trim());
                } else {
                    KvStoreFacade.putString("loginname_key10", phoneEdit.getText().toString().trim());
                }

                ToastUtils.showToast(mContext, "登录成功");
                // The screen closes only after the phone number has been saved.
                closeActivity();
                break;
            }
        }
    }

    // 计时器
    public class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again and gets back its label
            // and its clickable background.
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_oval_verifycode));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Whole seconds left come from integer division, so 59500 ms shows 59.
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
            sendCodeButton.setBackgroundColor(Color.GRAY);
            sendCodeButton.setBackground(mContext.getResources().getDrawable(R.drawable.bg_oval_verifycode_unclick));
        }

    }
}
