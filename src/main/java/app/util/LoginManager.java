package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.R;
import com.calsatro.pic.SmsVerifyCodeLoginActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LoginEntity;
import com.mobile.auth.gatewayauth.ActivityResultListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.nirvana.tools.core.ComponentSdkCore;

import app.picture.dialog.CustomDialog;
import app.picture.task.AuthTask;
import b.c.a.rxbus.EventBus;
import b.c.a.threading.BackgroundTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginManager {

    public PhoneNumberAuthHelper authHelper;
    public TokenResultListener initListener;
    public TokenResultListener loginListener;
    public CustomDialog loadingDialog = null;
    public AuthTask authTask;
    public String loginedInfo;
    public boolean oneClickEnabled = true;
    public String token;

    public void accelerateLoginPage(int time) {
        authHelper.accelerateLoginPage(time, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {

            }

            @Override
            public void onTokenFailed(String s, String s1) {

            }
        });
    }

    /*初始化授权*/
    public void initAuthHelper(final String secret, final Activity activity) {
        initListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("600024".equals(tokenRet.getCode())) {
                        accelerateLoginPage(5000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                oneClickEnabled = false;
            }
        };
        authHelper = PhoneNumberAuthHelper.getInstance(activity, initListener);
        authHelper.getReporter().setLoggerEnable(false);
        //认证秘钥
        authHelper.setAuthSDKInfo(secret);
        //EnvCheck
        //检测当前的网络环境是否可用
        authHelper.checkEnvAvailable(2);
        authHelper.setActivityResultListener(new ActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 0) {
                    Toast.makeText(activity, "onActivityResult test", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void oneClickLogin(final Context context, final Activity activity, int timeOut, final String className) {
        try {
            if (!this.oneClickEnabled || authTask == null) {
                startSmsLogin(activity, context, className);
                return;
            }
            authTask.start();
            loginListener = new TokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    dismissLoading();
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        if ("600001".equals(tokenRet.getCode())) {

                        }
                        if ("600000".equals(tokenRet.getCode())) {
                            token = tokenRet.getToken();
                            autoLoginWithPhone(context, token, className);
                            authHelper.setAuthListener(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTokenFailed(String s) {
                    dismissLoading();
                    authHelper.hideLoginLoading();
                    try {
                        TokenRet tokenRet = TokenRet.fromJson(s);
                        if ("700000".equals(tokenRet.getCode())) {

                        } else {
                            Bundle bd = new Bundle();
                            bd.putString("CLASS_NAME", className);
                            Intent intent = new Intent(activity, SmsVerifyCodeLoginActivity.class);
                            intent.putExtras(bd);
                            activity.startActivityForResult(intent, 2860);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    authHelper.quitLoginPage();
                    authHelper.setAuthListener(null);
                }
            };
            authHelper.setAuthListener(loginListener);
            authHelper.getLoginToken(ComponentSdkCore.getApplicationContext(), timeOut);
            loadingDialog = DialogHelper.showLoadingDialog(context, activity, context.getString(R.string.loading));

        } catch (Exception e) {
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public void startSmsLogin(Activity activity, Context context, String className) {
        try {
            if (authHelper != null) authHelper.setAuthListener(null);
            Bundle bd = new Bundle();
            bd.putString("CLASS_NAME", className);
            Intent intent = new Intent(activity, SmsVerifyCodeLoginActivity.class);
            intent.putExtras(bd);
            activity.startActivityForResult(intent, 2860);
        } catch (Exception e) {
        }
    }

    public void autoLoginWithPhone(final Context context, final String token, final String className) {
        BackgroundTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String phoneNumber = PayApi.getMobile(token);
                    if (!StringUtil.isBlank(phoneNumber) && phoneNumber.length() == 11) {//手机号
                        saveLoginEntity(context, phoneNumber, "", "", 1, className);
                        authHelper.quitLoginPage();
                    } else {
                        authHelper.quitLoginPage();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void saveLoginEntity(Context context, String openId, String unionId, String headUrl, int type, String className) {
        try {
            loginedInfo = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
            LoginEntity loginEntity = LoginManager2.fetchLoginInfo(openId);
            if (loginEntity != null) {
                loginEntity.setStatus(1);
                Date date = new Date();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                loginEntity.setEditTime(sdf.format(date));
                if (PhoneUtils.isMobileNumber(openId))
                    loginEntity.setPhonenum(openId);
                LoginManager2.uploadLogin(context, loginEntity, type);
            } else {
                int loginId = LoginManager2.generateRandomId();
                if (type == 1) {//手机号
                    String mobile = openId.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    loginEntity = LoginManager2.saveLogin(ComponentSdkCore.getApplicationContext(), loginId, openId, openId, "", mobile, type);
                } else if (type == 2) {
                    loginEntity = LoginManager2.saveLogin(ComponentSdkCore.getApplicationContext(), loginId, openId, "", unionId, headUrl, type);
                }

            }
            String loginjson = JSON.toJSONString(loginEntity);
            if (KvStoreFacade.getBoolean(loginedInfo)) {
                KvStoreFacade.remove(loginedInfo);
            }
            KvStoreFacade.putString(loginedInfo, loginjson);
            EventEntity event = new EventEntity(2861, className, "");
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePhoneNumber(Context context, String phoneNumber, String className) {
        try {
            loginedInfo = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
            final LoginEntity logEntity = LoginManager2.loadLoginInfo();
            LoginEntity newLogEntity = LoginManager2.fetchLoginInfo(logEntity.getLoginid());
            if (newLogEntity != null) {
                Date date = new Date();
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                newLogEntity.setEditTime(sdf.format(date));
                newLogEntity.setPhonenum(phoneNumber);
                LoginManager2.uploadLoginEntity(context, newLogEntity);
            }
            String loginjson = JSON.toJSONString(newLogEntity != null ? newLogEntity : logEntity);
            if (KvStoreFacade.getBoolean(loginedInfo)) {
                KvStoreFacade.remove(loginedInfo);
            }
            KvStoreFacade.putString(loginedInfo, loginjson);
            EventEntity event = new EventEntity(2861, className, "");
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取认证秘钥并初始化一键登录，秘钥为空时关闭一键登录
     */
    public void checkLoginStatus(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    loginedInfo = KvStoreFacade.prefixKey("SP_LOGINED_INFO");
                    String secret = PayApi.getSecret();
                    if (StringUtil.isBlank(secret)) {
                        oneClickEnabled = false;
                        return;
                    }
                    initAuthHelper(secret, activity);
                    authTask = AuthTask.create(6, activity, authHelper);
                } catch (Exception e) {
                    oneClickEnabled = false;
                }
            }
        }).start();

    }
}
