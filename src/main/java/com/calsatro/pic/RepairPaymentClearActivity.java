/*
 * Shows the checkout page for the repair feature. The user picks one of two price options and one
 * of four payment routes, and the pay button starts a payment and tracks its outcome. initViews
 * binds the views and sets the defaults (the 50 option, Alipay, payType 1). onClick keeps the
 * shared fields amount, expireTime, payType and outTradeNo current, and its pay branch hands them
 * to PayApi and OrderUtils. Routes 2 and 3 start a background loop that queries the order every
 * two seconds and opens the success page once it is paid. Event-bus messages deliver QR URLs,
 * errors, close requests and a one-off result query on the main thread.
 */
package com.calsatro.pic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.PayApi;
import app.util.OrderUtils;
import app.util.NetworkUtil;
import app.util.RomUtils;
import app.util.ClickGuard;
import app.util.ScreenUtil;
import app.util.PermissionNames;
import app.util.ToastUtils;
import app.util.AppInfoUtils;
import app.config.PriceConfig;
import app.picture.dialog.CustomDialog;
import app.wechat.ids.WeChatAppIds;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own click listener for every clickable row and button, and its own dialog
 * dismiss listener; both callbacks end up in the same shared fields below.
 */
public class RepairPaymentClearActivity extends RepairBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * 变量
     */
    public Context context;
    /**
     * Holds the QR bitmap inside qrCodeDialog; it is rebound each time showQrCodeDialog builds a
     * new dialog.
     */
    public ImageView qrImage;
    /**
     * Each dialog is created fresh by its show method and kept here so hide methods and the
     * polling loop can dismiss it later.
     */
    public CustomDialog progressDialog, confirmDialog, qrCodeDialog;
    public Button confirmButton;
    public Animation animation = null;
    /**
     * Copy of PriceConfig.selectedMedia taken in initViews; only its size is sent with the order.
     */
    public List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Created and registered in initViews, then passed to PayApi for both placing and querying
     * WeChat orders.
     */
    public IWXAPI wxApi;
    /**
     * outTradeNo is "10" followed by the current millisecond time, so a clock reading of
     * 1234567890123 gives "101234567890123"; it is redrawn on every pay press. expireTime is a
     * "yyyy-MM-dd HH:mm:ss" string set with the price option.
     */
    public String businessType, outTradeNo, expireTime, businessMimeType;
    /**
     * payType is 0 for the WeChat row, 1 for the Alipay row, 2 for the native row and 3 for the
     * balance row. amount is the raw configured price, which divided by 100 gives the shown price.
     */
    public Integer payType, amount;
    /**
     * Volatile because the polling threads read and write these while the main thread sets
     * cancelled. A value of 1 in cancelled makes any running loop return at its next check.
     */
    public volatile int pollCount, paySucceeded, cancelled;

    /**
     * 布局对象
     */
    public TextView titleText, priceText, agreementView, questionView, option65PriceText, option50PriceText, qrTipText;
    public Button payButton;
    public CheckBox option65Check, option50Check, wechatCheck, alipayCheck, nativeCheck, balanceCheck;
    public LinearLayout option65Layout, option50Layout, wechatLayout, nativeLayout, alipayLayout, balanceLayout;
    public ImageView backButton;
    public TextBannerView bannerView;


    /**
     * 初始化数据
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        // Must run before any polling thread is started, since the loops build their intents from
        // this field.
        context = activityContext;
        RomUtils.init();
        PermissionNames.setEnabled(false);

        // If businessMimeType is absent, the equals call below throws a NullPointerException,
        // initViews stops there, and onCreate's catch only logs it, leaving the payment rows
        // unbound.
        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");

        // Takes a snapshot, so later changes to PriceConfig.selectedMedia do not change the count
        // sent with the order.
        selectedMedia = new ArrayList<>();
        selectedMedia.addAll(PriceConfig.selectedMedia);

        bannerView = findViewById(R.id.txb_tip);
        bannerView.setDatas(PermissionNames.getExportTips());

        // Starts with no cancellation so a loop begun from this page can run.
        cancelled = 0;

        RelativeLayout rlBack = findViewById(R.id.rl_back);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.export_title, getString(R.string.repair_word)));

        priceText = findViewById(R.id.tv_price);

        agreementView = findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(this);

        questionView = findViewById(R.id.tv_question);
        questionView.setOnClickListener(this);

        option65Layout = findViewById(R.id.ll_option_65);
        option65Layout.setOnClickListener(this);

        option65Check = findViewById(R.id.cb_option_65_year);
        option65Check.setClickable(false);

        option65PriceText = findViewById(R.id.tv_price_65);
        // Integer division drops the remainder, so a configured price of 2990 displays as "29".
        option65PriceText.setText(getString(R.string.repair_price_65, String.valueOf(PriceConfig.option65Price / 100)));

        option50Layout = findViewById(R.id.ll_option_50);
        option50Layout.setOnClickListener(this);

        option50Check = findViewById(R.id.cb_option_50_year);
        option50Check.setClickable(false);

        option50PriceText = findViewById(R.id.tv_price_50);
        option50PriceText.setText(getString(R.string.repair_price_50, String.valueOf(PriceConfig.option50Price / 100)));

        // Both branches select the 50 option with a 50-year expiry. Only the "65" branch also
        // enables PermissionNames.
        if (businessMimeType.equals("65")) {
            PermissionNames.setEnabled(true);
            businessMimeType = "65";
            option50Check.setChecked(true);
            priceText.setText(getString(R.string.repair_price, String.valueOf(PriceConfig.option50Price / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.option50Price));

            // Expiry is the current time plus 50 years, formatted to the second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 50);
            expireTime = sdf.format(calendar.getTime());
        } else {
            // Routed through onClick so the 50-option selection matches a user tap. This works
            // here because that branch only touches the option and price views, which are bound
            // above; the payment rows are not bound yet.
            onClick(option50Layout);
        }

        nativeLayout = findViewById(R.id.ll_native);
        balanceLayout = findViewById(R.id.ll_balance);
        alipayLayout = findViewById(R.id.ll_alipay);
        // The native row is hidden, so payType 2 can only be reached through code paths other than
        // a tap on it.
        nativeLayout.setVisibility(View.GONE);

        wechatLayout = findViewById(R.id.ll_wechat);

        nativeLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        nativeCheck = findViewById(R.id.cb_native);
        balanceCheck = findViewById(R.id.cb_balance);
        alipayCheck = findViewById(R.id.cb_alipay);
        wechatCheck = findViewById(R.id.cb_wechat);

        // Alipay is the visual default and matches payType 1 set below.
        alipayCheck.setChecked(true);

        // The checkboxes ignore direct taps; only the surrounding rows change selection, so
        // exactly one box in each group stays checked.
        wechatCheck.setClickable(false);
        alipayCheck.setClickable(false);
        nativeCheck.setClickable(false);
        balanceCheck.setClickable(false);

        payButton = findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);

        payType = 1;

        // The same WeChat app id is used both to create and to register the API object.
        wxApi = WXAPIFactory.createWXAPI(activityContext, WeChatAppIds.getAppId(10), true);
        wxApi.registerApp(WeChatAppIds.getAppId(10));

        // Gives the page a trade number before any pay press; the pay branch replaces it.
        outTradeNo = "10" + System.currentTimeMillis();

    }

    /**
     * Runs on the main thread. 2810 carries the code URL in attach. 2819 asks once for the final
     * status of the current trade number. Other codes only toast, hide the progress dialog, or
     * close the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 2810:
                Log.i("codeurl:", "生成支付二维码开始");
                showQrCodeDialog(event.attach);
                Log.i("codeurl:", "生成支付二维码结束");
                break;
            case 2814:
                // Blocks the main thread for half a second before the progress dialog is hidden.
                SystemClock.sleep(500);
                hideProgressDialog();
                break;
            case 2811:
                Toast.makeText(this, getString(R.string.no_pay), Toast.LENGTH_LONG).show();
                break;
            case 2818:
                Toast.makeText(this, getString(R.string.repair_pay_invalid), Toast.LENGTH_LONG).show();
                break;
            case 2820:
                Toast.makeText(this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                break;
            case 2822:
                closePage();
                break;
            case 2819:
                queryTradeResult();
                break;
        }
    }

    /**
     * Builds a new QR dialog for codeUrl and shows it, replacing the reference held in
     * qrCodeDialog.
     */
    public final void showQrCodeDialog(String codeUrl) {
        Log.i("codeurl:", "进入qrCodeDialog");
        View view = getLayoutInflater().inflate(R.layout.dialog_qrcode, null);
        qrCodeDialog = new CustomDialog(RepairPaymentClearActivity.this, 700, 750, view,
                R.style.BottomInDialog);
        qrImage = qrCodeDialog.findViewById(R.id.img_code);
        qrTipText = qrCodeDialog.findViewById(R.id.txt_code);
        if (payType == 3) {
            qrTipText.setText(getString(R.string.wx_pay_info));
        }
        Log.i("codeurl:", "createImage执行前");
        // The QR bitmap is square with a side of 0.6 of the screen width, so on a 1080-pixel-wide
        // screen it is 648 by 648.
        Bitmap qrBitmap = CodeUtils.createImage(codeUrl, (int) (ScreenUtil.getScreenWidth(activityContext) * 0.6), (int) (ScreenUtil.getScreenWidth(activityContext) * 0.6), null);
        Log.i("codeurl:", "createImage执行后");
        qrImage.setImageBitmap(qrBitmap);
        // Closing the QR dialog by any means sets cancelled, which stops the polling loop at its
        // next check.
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (qrCodeDialog != null) {
                        cancelled = 1;
                        qrCodeDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        qrCodeDialog.show();

        // Window size is applied after show(), making a square window of 0.8 of the screen width
        // (864 pixels on a 1080-pixel screen).
        WindowManager.LayoutParams lp = qrCodeDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth(activityContext) * 0.8);
        lp.height = (int) (ScreenUtil.getScreenWidth(activityContext) * 0.8);
        qrCodeDialog.getWindow().setAttributes(lp);

        Log.i("codeurl:", "出qrCodeDialog");
    }

    /**
     * Message 0 shows the base loading view and message 1 hides it; other message codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    hideLoading();
                    break;
            }
        }
    };

    /**
     * The progress window is sized after show() to 0.8 by 0.3 of the screen width, so 864 by 324
     * on a 1080-pixel screen.
     */
    public final void showProgressDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        progressDialog = new CustomDialog(RepairPaymentClearActivity.this, 600, 600, view,
                R.style.BottomInDialog);
        progressDialog.show();

        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth(activityContext) * 0.8);
        lp.height = (int) (ScreenUtil.getScreenWidth(activityContext) * 0.3);
        progressDialog.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing if no progress dialog was created or it is already closed; any exception from
     * dismiss is only logged.
     */
    public void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown from onCreate when there is no network; its only button closes the dialog and the
     * page.
     */
    public final void showConfirmDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_network, null);
        confirmDialog = new CustomDialog(this, 600, ViewGroup.LayoutParams.WRAP_CONTENT, view,
                R.style.BottomInDialog);

        confirmButton = confirmDialog.findViewById(R.id.btn_confirm);
        // Exceptions from dismiss or closePage are swallowed so the tap cannot crash the page.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    confirmDialog.dismiss();
                    closePage();
                } catch (Exception e) {
                }
            }
        });

        confirmDialog.show();

        WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth(activityContext) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        confirmDialog.getWindow().setAttributes(lp);
    }

    /**
     * Polls the Alipay status of the trade number for payType 3 on a single-thread executor.
     * shutdown lets the queued loop finish but refuses more tasks.
     */
    public void pollTradeResult() {
        // Captured at start so the loop can tell when a newer pay press has replaced outTradeNo
        // and stop polling the old trade.
        final String tradeNo = outTradeNo;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        // Up to 450 rounds with a 2-second sleep each is at least 900 seconds, or
                        // 15 minutes, plus query time.
                        while (pollCount < 450) {
                            String value = PayApi.queryAlipayOrder(tradeNo);
                            if (value.equals("TRADE_FINISHED") || value.equals("TRADE_SUCCESS")) {
                                // A paid status records the order and opens the success page, then
                                // the loop returns; no failure page is opened when the rounds run
                                // out.
                                OrderUtils.hasOrder(tradeNo);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(context, RepairPaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                return;
                            }
                            // Stops early when the page is cancelled or a new trade number exists;
                            // this is checked only after each query.
                            if (cancelled == 1 || !tradeNo.equals(outTradeNo)) {
                                return;
                            }
                            pollCount++;
                            SystemClock.sleep(2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * One-off status query for the current outTradeNo, triggered by event 2819. Any status other
     * than the two paid values, including an empty one, opens the failure page.
     */
    public void queryTradeResult() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reads outTradeNo when the task runs, not when it is queued, so a pay
                        // press in between changes which trade is queried.
                        String value = PayApi.queryAlipayOrder(outTradeNo);
                        if (value.equals("TRADE_FINISHED") || value.equals("TRADE_SUCCESS")) {
                            OrderUtils.hasOrder(outTradeNo);
                            Bundle bundle = new Bundle();

                            Intent intent = new Intent();
                            intent.setClass(context, RepairPaymentSuccessActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } else {
                            Bundle bundle = new Bundle();

                            Intent intent = new Intent();
                            intent.setClass(context, RepairPaymentFailureActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * Sends the order record in the background so the pay press is not blocked. It is queued
     * before the payment call but may finish after it.
     */
    public void submitOrder() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends the current selection along with the number of selected media
                        // items.
                        OrderUtils.submitOrder(context, outTradeNo, businessType, businessMimeType, payType,
                                amount, expireTime, selectedMedia.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * Polls the WeChat status for payType 2, working like pollTradeResult but with a different end
     * condition. Up to 600 rounds of 2 seconds allows at least 1200 seconds, or 20 minutes.
     */
    public void pollWxPayResult() {
        final String tradeNo = outTradeNo;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        while (pollCount < 600) {
                            String value = PayApi.queryWechatOrder(wxApi, tradeNo);
                            // On success it marks paySucceeded, records the order, opens the
                            // success page and closes the QR dialog. Closing that dialog also sets
                            // cancelled through its dismiss listener.
                            if (value.equals("SUCCESS")) {
                                paySucceeded = 1;
                                OrderUtils.hasOrder(tradeNo);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(context, RepairPaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                qrCodeDialog.dismiss();
                                return;
                            }
                            // Same early exit as the Alipay loop: a cancelled page or a replaced
                            // trade number ends polling.
                            if (cancelled == 1 || !tradeNo.equals(outTradeNo)) {
                                return;
                            }
                            pollCount++;
                            SystemClock.sleep(2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * Registers for events before initViews, so a message sent during setup is not missed. Both
     * layout variants must contain every view id that initViews looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids a second registration if onCreate runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            if (PermissionNames.isOldCareVersion()) {
                setContentView(R.layout.activity_repair_payment_five);
            } else {
                setContentView(R.layout.activity_repair_payment_ten);
            }
            initViews(savedInstanceState);
            // The no-network dialog only offers closing the page; it is shown after initViews so
            // the page is bound behind it.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                showConfirmDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The option branches set price, amount and expiry together, and the payment rows set payType,
     * so the pay branch always sends a consistent set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            closePage();
        } else if (id == R.id.tv_agreement) {
            Bundle bundle = new Bundle();
            bundle.putString("useragree", "3");
            Intent intent = new Intent();
            intent.setClass(activityContext, RepairUserAgreementActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (id == R.id.tv_question) {
            Bundle bundle = new Bundle();

            Intent intent = new Intent();
            intent.setClass(activityContext, RepairMineQuestionActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (id == R.id.ll_option_65) {
            // Both price options store "65" as businessMimeType; they differ only in amount and
            // expiry.
            businessMimeType = "65";
            option65Check.setChecked(true);
            option50Check.setChecked(false);
            priceText.setText(getString(R.string.repair_price, String.valueOf(PriceConfig.option65Price / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.option65Price));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            // Option 65 expires one year from now, while option 50 expires 50 years from now.
            calendar.add(Calendar.YEAR, 1);
            expireTime = sdf.format(calendar.getTime());
        } else if (id == R.id.ll_option_50) {
            businessMimeType = "65";
            option65Check.setChecked(false);
            option50Check.setChecked(true);
            priceText.setText(getString(R.string.repair_price, String.valueOf(PriceConfig.option50Price / 100)));
            amount = Integer.parseInt(String.valueOf(PriceConfig.option50Price));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 50);
            expireTime = sdf.format(calendar.getTime());
        } else if (id == R.id.ll_wechat) {
            // Each payment row checks its own box, clears the other three, and sets the matching
            // payType code.
            wechatCheck.setChecked(true);
            alipayCheck.setChecked(false);
            nativeCheck.setChecked(false);
            balanceCheck.setChecked(false);
            payType = 0;
        } else if (id == R.id.ll_alipay) {
            wechatCheck.setChecked(false);
            alipayCheck.setChecked(true);
            nativeCheck.setChecked(false);
            balanceCheck.setChecked(false);
            payType = 1;
        } else if (id == R.id.ll_native) {
            wechatCheck.setChecked(false);
            alipayCheck.setChecked(false);
            nativeCheck.setChecked(true);
            balanceCheck.setChecked(false);
            payType = 2;
        } else if (id == R.id.ll_balance) {
            wechatCheck.setChecked(false);
            alipayCheck.setChecked(false);
            nativeCheck.setChecked(false);
            balanceCheck.setChecked(true);
            payType = 3;
        } else if (id == R.id.btn_pay && !ClickGuard.isFastClick()) {
            try {
                if (!NetworkUtil.isNetworkAvailable(activityContext)) {
                    ToastUtils.showToast(activityContext, getString(R.string.error_network));
                    return;
                }
                showProgressDialog();
                // A new trade number per press makes any loop still polling an older number stop
                // at its next check.
                outTradeNo = "10" + System.currentTimeMillis();
                String jsonBody = "";
                submitOrder();
                if (payType == 0) {
                    // App-based payments 0 and 1 do not poll, so cancelled is set to stop any loop
                    // left from an earlier QR payment.
                    cancelled = 1;

                    jsonBody = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType,
                            amount, expireTime, 0);
                    PayApi.wechatAppPay(wxApi, jsonBody, outTradeNo, "APP",
                            AppInfoUtils.getAppLabel(activityContext), amount);
                } else if (payType == 1) {
                    cancelled = 1;

                    jsonBody = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType,
                            amount, expireTime, 0);
                    PayApi.alipayAppPay(this, jsonBody, outTradeNo,
                            AppInfoUtils.getAppLabel(activityContext), amount / 100);
                } else if (payType == 2) {
                    // The QR routes reset cancelled before starting their loop; otherwise a flag
                    // left at 1 would end the new loop after its first query.
                    cancelled = 0;

                    jsonBody = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType,
                            amount, expireTime, 0);
                    PayApi.wechatAppPay(wxApi, jsonBody, outTradeNo, "NATIVE",
                            AppInfoUtils.getAppLabel(activityContext), amount);
                    pollWxPayResult();
                } else if (payType == 3) {
                    cancelled = 0;
                    // The balance route sends a fixed body instead of the built order JSON, and
                    // like Alipay it receives amount divided by 100, so 2990 becomes 29.
                    jsonBody = "{\"payType\":\"3\"}";
                    PayApi.alipayScannerPay(jsonBody, outTradeNo,
                            AppInfoUtils.getAppLabel(activityContext), amount / 100);
                    pollTradeResult();
                }
            } catch (Exception e) {
                // Any exception in the pay flow hides the progress dialog and shows the no-pay
                // toast. Background work already started is not undone.
                e.printStackTrace();
                hideProgressDialog();
                Toast.makeText(this, getString(R.string.no_pay), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Results from the agreement, question, success and failure pages are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Used when a dialog reports its dismissal to this activity. It hides the base loading view
     * and stops polling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.hideLoading();
        cancelled = 1;
    }


    /**
     * Unregisters from the bus and sets cancelled, so a polling thread exits after its current
     * query and sleep rather than running on for this page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cancelled = 1;
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    /**
     * Nothing extra is saved; after re-creation initViews rebuilds every field and draws a new
     * trade number.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets cancelled before closePage so no loop opens a result page after the user has left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelled = 1;
        closePage();
    }

}
