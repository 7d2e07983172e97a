/*
 * Runs SMS login: the user enters a phone number, requests a code, then logs in with it, with
 * WeChat as a second path. Sending and checking the code run on BackgroundTask threads, and their
 * results return through runOnUiThread before any view changes. The send button is shared by the
 * send handler and the countdown listener, and stays disabled from the tap until the countdown
 * ends or the send fails.
 */
package com.calsatro.pic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.LoginManager;
import app.util.PhoneUtils;
import app.util.ToastUtils;
import app.util.WechatLogin;
import app.wechat.ids.WeChatAppIds;

import b.c.a.threading.BackgroundTask;
import b.c.a.threading.LoginRedirector;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Logs in with a code sent by SMS to the phone number. Started for result 2860 by LoginManager with
 * the extra CLASS_NAME, which the login event 2861 carries back; closes with RESULT_OK once logged in.
 */
public class SmsVerifyCodeLoginActivity extends RepairBaseActivity implements View.OnClickListener {

    public EditText phoneEdit, codeEdit;
    public Button sendCodeButton, loginButton;
    public String className;
    /** The 60 s resend countdown, keyed by this screen so it goes on when the screen is made again. */
    public LoginRedirector countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify_code_login);
        // This is null when the caller gave no extra. It is only passed on, to the WeChat login
        // and to saveLoginEntity.
        className = getIntent().getStringExtra("CLASS_NAME");

        phoneEdit = (EditText) findViewById(R.id.editxt_phone_number);
        codeEdit = (EditText) findViewById(R.id.editxt_varification_code);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        sendCodeButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.btn_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat API is created and registered with the same app id before asking
                // WeChat for authorization; the answer arrives in WXEntryActivity, not here.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(mContext, WeChatAppIds.getAppId(10));
                wxApi.registerApp(WeChatAppIds.getAppId(10));
                WechatLogin.sendWechatAuth(wxApi, className);
            }
        });

        countdown = new LoginRedirector(getClass().getName());
        countdown.setListener(new LoginRedirector.Listener() {
            @Override
            public void onTick(long remainingSeconds) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(getString(R.string.sms_resend, remainingSeconds));
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.sms_send_code);
            }
        });
        // A record left by an earlier instance means a countdown is still running, so the button
        // is disabled at once rather than waiting for the first tick.
        if (countdown.record != null) {
            sendCodeButton.setEnabled(false);
            countdown.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped with the screen so ticks don't reach a destroyed screen's button; a
        // new instance picks it up through the record check in onCreate.
        countdown.stopTimer();
    }

    @Override
    public void onClick(View v) {
        // The number is checked before the button is known, so an invalid number blocks both
        // sending a code and logging in.
        final String phone = phoneEdit.getText().toString().trim();
        if (!PhoneUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(mContext, getString(R.string.sms_bad_number));
            return;
        }
        if (v.getId() == R.id.btn_send_code) {
            // The button is disabled before the request so repeated taps can't send again. On
            // success the countdown keeps it disabled; on failure it is enabled again.
            sendCodeButton.setEnabled(false);
            BackgroundTask.submit(new Runnable() {
                @Override
                public void run() {
                    final boolean sent = LoginManager.sendSmsCode(phone);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sent) {
                                countdown.start();
                            } else {
                                sendCodeButton.setEnabled(true);
                                ToastUtils.showToast(mContext, getString(R.string.sms_send_failed));
                            }
                        }
                    });
                }
            });
        } else if (v.getId() == R.id.btn_login) {
            final String code = codeEdit.getText().toString().trim();
            BackgroundTask.submit(new Runnable() {
                @Override
                public void run() {
                    final boolean right = LoginManager.checkSmsCode(phone, code);
                    if (right) {
                        // The login is saved on the background thread before switching back, so it
                        // is stored by the time the screen closes with RESULT_OK.
                        new LoginManager().saveLoginEntity(getApplicationContext(), phone, "", "", 1, className);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (right) {
                                setResult(RESULT_OK);
                                closeActivity();
                            } else {
                                ToastUtils.showToast(mContext, getString(R.string.sms_wrong_code));
                            }
                        }
                    });
                }
            });
        }
    }
}
