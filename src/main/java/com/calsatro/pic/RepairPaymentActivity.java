/*
 * Runs a purchase screen where the user picks one of three priced options and a payment method,
 * pays, and has the selected media exported once payment is confirmed. initViews fills in the
 * default choices and a fresh trade number. The pay button goes through startPayment and
 * prepareAndPay to a worker thread running PaymentTask, which submits the order through OrderUtils
 * and then returns to the UI thread to call submitOrder. submitOrder picks a PayApi path by pay
 * type; types 2 and 3 then start a background loop that queries the order until success, a stop
 * flag or a pass limit. Results come back as EventBus events handled on the main thread in
 * eventBus, where code 2857 triggers uploadMedia, and the payStatus field is the stop flag shared
 * with the loops.
 */
package com.calsatro.pic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.PriceConfig;
import app.picture.dialog.CustomDialog;
import app.util.AppInfoUtils;
import app.util.PermissionNames;
import app.util.ClickGuard;
import app.util.DialogHelper;
import app.util.FileUtils;
import app.util.LoginManager;
import app.util.MediaExporter;
import app.util.NetworkUtil;
import app.util.OrderUtils;
import app.util.PayApi;
import app.util.PermissionUtil;
import app.util.ResourceUtils;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import app.wechat.ids.WeChatAppIds;
import b.c.a.rxbus.EventBus;
import b.c.a.threading.BackgroundTask;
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
 * Registered in initViews as the click listener for the option rows, pay-method rows, pay button,
 * back icon and both links; onDismiss makes it usable as a dialog dismiss listener too.
 */
public class RepairPaymentActivity extends RepairBaseActivity implements View.OnClickListener,DialogInterface.OnDismissListener {


    /**
     * Trade number for the current attempt: "10" followed by the epoch milliseconds. It is set in
     * initViews and replaced on every prepareAndPay, so each attempt gets a new number, and the
     * poll loops re-read it on each query.
     */
    public String outTradeNo;
    /**
     * Read from the "businessType" intent extra in initViews; it goes into the order body and into
     * PermissionNames.setTag after payment starts.
     */
    public String businessType;
    //媒介类型
    public String businessMimeType;
    /**
     * Set to baseContext in initViews. ScreenUtil width lookups and getContext() read it, so any
     * dialog sized from it needs initViews to have run first.
     */
    public Context context;
    /**
     * WeChat SDK handle created and registered in initViews; used by pay types 0 and 2 and by the
     * pollPaymentResult query.
     */
    public IWXAPI wxApi;

    /**
     * Index 0–3 of the chosen pay method, matching checkBox0–checkBox3 and the branches of
     * submitOrder; initViews sets it to 1.
     */
    public Integer selectedPayType;
    /**
     * Price of the chosen option in the stored unit; the UI shows it divided by 100, so 2500 shows
     * as "25".
     */
    public Integer selectedPrice;
    /**
     * Set to 1 only when pollPaymentResult sees a successful query.
     */
    public int resultFlag;
    //为1时停止轮询
    public int payStatus;
    /**
     * Pass counter shared by both poll loops; each loop resets it to 0 when it starts.
     */
    public int pollCount;


    public RepairPaymentActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        RepairPaymentActivity.this.showProgress();
                        break;
                    case 1:
                        RepairPaymentActivity.this.hideProgress();
                        break;
                }
            }
        };
        new Handler();
        new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Expiry timestamp sent with the order, formatted "yyyy-MM-dd HH:mm:ss" in the default time
     * zone: one month, one year or fifty years after the moment the option was chosen.
     */
    public String expireTime;
    /**
     * Replaced in initViews with a copy of PriceConfig.selectedMedia; its size goes into the
     * order, and it is the list uploadMedia exports.
     */
    public List<LocalMedia> mediaList = new ArrayList<LocalMedia>();
    /**
     * Only one box is checked at a time. Taps go to the surrounding row layouts because initViews
     * makes the boxes themselves non-clickable.
     */
    public CheckBox checkBox0, checkBox1, checkBox2, checkBox3;
    /**
     * Rows 0 and 2 are hidden in initViews, so only rows 1 and 3 can be picked.
     */
    public LinearLayout payTypeLayout0, payTypeLayout1, payTypeLayout2, payTypeLayout3;
    public TextBannerView bannerView;
    public Animation animation = null;
    public TextView titleText, userAgreementLink, mineQuestionLink, originalPriceText1, originalPriceText2, originalPriceText3;
    public TextView totalPriceText;
    public ImageView qrCodeImage;
    public TextView qrCodeTipText;
    /**
     * Rebuilt on each showQrCode call; the field holds the latest dialog, which pollPaymentResult
     * dismisses on success.
     */
    public CustomDialog qrCodeDialog;
    public ImageView backButton;
    public LinearLayout option1Layout, option2Layout, option3Layout;
    public TextView option1AmountText, option2AmountText, option3AmountText;
    /**
     * payDialog holds the no-network notice; every showLoadingDialog call creates a new
     * loadingDialog.
     */
    public CustomDialog payDialog, loadingDialog;
    public Button payButton, dialogConfirmButton;

    /**
     * Runs on the main thread for each posted EventEntity, and codes without a case are ignored.
     * This class's own poll and check methods post 2857 and 2858, and PaymentErrorNotifier posts
     * 2814.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 2811:
                Toast.makeText(this, getString(R.string.str_toast_not_ready_wechat), Toast.LENGTH_LONG).show();
                break;
            case 2818:
                Toast.makeText(this, getString(R.string.str_toast_caught_exception), Toast.LENGTH_LONG).show();
                break;
            case 2810:
                // The event's attach string is the text encoded into the QR image.
                String url = event.attach;
                showQrCode(url);
                break;
            case 2820:
                Toast.makeText(this, getString(R.string.str_toast_nerwork_unavailable), Toast.LENGTH_LONG).show();
                break;
            case 2819:
                // Runs one order query in the background; its answer comes back here as 2857 or
                // 2858.
                checkTradeStatusOnce();
                break;
            case 2814:
                SystemClock.sleep(500);
                dismissLoadingDialog();
                break;
            case 2822:
                goBack();
                break;
            case 2857:
                // 2857 is posted only after a confirmed payment, so this is where the paid media
                // are exported.
                uploadMedia();
                break;
            case 2858:
                ToastUtils.showToast(baseContext, getString(R.string.str_toast_payment_not_finished));
                break;
            case 2861:
                try {
                    // Only events whose attach equals TAG start a payment, so the same code posted
                    // for another screen is ignored. A null attach throws, and the empty catch
                    // drops it.
                    if (event.attach.equals(TAG)) {
                        //开始支付
                        prepareAndPay(selectedPrice, selectedPayType, expireTime);
                    }
                } catch (Exception e) {
                }

                break;
        }
    }

    /**
     * Does nothing when no loading dialog exists or it is already hidden; errors are printed, not
     * thrown.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates and shows a new loading dialog on every call, replacing the loadingDialog field.
     */
    public final void showLoadingDialog() {
        View viewLoadingDialog = getLayoutInflater().inflate(R.layout.upload_video_loading_dialog, null);
        loadingDialog = new CustomDialog(this, 600, 600, viewLoadingDialog, R.style.DialogStyle);
        loadingDialog.show();
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogParams = loadingDialog.getWindow().getAttributes();
        // Window becomes 80% by 30% of the screen width, so a screen 1080 px wide gives 864 x 324
        // px.
        dialogParams.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
        dialogParams.height = (int) (ScreenUtil.getScreenWidth(context) * 0.3);
        loadingDialog.getWindow().setAttributes(dialogParams);

    }

    /**
     * The simple class name, "RepairPaymentActivity"; eventBus compares it against the attach of
     * event 2861.
     */
    public static final String TAG = RepairPaymentActivity.class.getSimpleName();


    /**
     * Exports the paid media and returns early when PermissionUtil.checkPermissions() fails. An
     * empty or null list does nothing. Type "20" goes to exportVideos and any other type to
     * exportImages; types "11" and "12" are also copied to the folder from
     * FileUtils.resolveMediaDirectory. A null businessMimeType throws, and the catch ends the call
     * silently.
     */
    public void uploadMedia() {


        try {
            if (!PermissionUtil.checkPermissions()){
                return;
            }

            if (mediaList == null || mediaList.size() == 0) {

            } else {
                if (businessMimeType.equals("20")) {
                    MediaExporter.exportVideos(baseContext, mediaList);
                } else {
                    MediaExporter.exportImages(baseContext, mediaList);
                    if (businessMimeType.equals("11") || businessMimeType.equals("12")) {
                        copyToOrderFolder(FileUtils.resolveMediaDirectory(baseContext, "1", businessMimeType));
                    }
                }

            }
        } catch (Exception e) {

        }

    }

    /** Bought photos also go to the order hub's folder of their kind. */
    public void copyToOrderFolder(final String folder) {
        // The copy is taken before the task is queued, so later changes to mediaList do not affect
        // what the background copy sees.
        final List<LocalMedia> paid = new ArrayList<LocalMedia>(mediaList);
        // Runs off the calling thread, so the method returns before copying is done.
        BackgroundTask.submit(new Runnable() {
            @Override
            public void run() {
                MediaExporter.copyToFolder(baseContext, paid, folder);
            }
        });
    }

    /**
     * Polls the order through queryWechatOrder on a one-thread executor: up to 800 passes 1.5 s
     * apart, which is about 20 minutes at most plus query time. It stops on "SUCCESS" or once
     * payStatus is 1. On success it records the order, opens the success screen, dismisses the QR
     * dialog and posts 2857 so uploadMedia runs on the main thread.
     */
    public void pollPaymentResult() {
        ExecutorService executors = Executors.newFixedThreadPool(1);
        try {
            executors.submit(new Runnable() {

                @Override
                public void run() {
                    // Reset so each new poll counts its passes from zero.
                    pollCount = 0;
                    try {
                        for (; pollCount < 800; ) {
                            String orderQueryResult = PayApi.queryWechatOrder(wxApi, outTradeNo);

                            // Any other result string counts as not yet paid. A null result
                            // throws, and the catch ends the loop.
                            if (orderQueryResult.equals("SUCCESS")) {
                                resultFlag = 1;
                                OrderUtils.hasOrder(getOutTradeNo(RepairPaymentActivity.this));
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(getContext(RepairPaymentActivity.this), RepairPaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                qrCodeDialog.dismiss();
                                EventEntity event1 = new EventEntity(2857, "", "");
                                EventBus.getDefault().post(event1);
                                break;
                            } else if (payStatus == 1) {
                                break;
                            }
                            pollCount++;
                            SystemClock.sleep(1500);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // shutdown() lets the queued poll run to its end but accepts no new tasks, so the worker
        // thread exits when the loop does.
        executors.shutdown();
    }


    /**
     * These static accessors and setters give PaymentTask and the other helper runnables access to
     * the activity's fields; each one reads or writes the field directly.
     */
    public static Context getContext(RepairPaymentActivity activity) {
        return activity.context;
    }

    public static String getOutTradeNo(RepairPaymentActivity activity) {
        return activity.outTradeNo;
    }

    public static String getBusinessType(RepairPaymentActivity activity) {
        return activity.businessType;
    }

    public static String getBusinessMimeType(RepairPaymentActivity activity) {
        return activity.businessMimeType;
    }

    public static List getMediaList(RepairPaymentActivity activity) {
        return activity.mediaList;
    }

    public static CustomDialog getPayDialog(RepairPaymentActivity activity) {
        return activity.payDialog;
    }

    public static CustomDialog getQrCodeDialog(RepairPaymentActivity activity) {
        return activity.qrCodeDialog;
    }

    public static int getPayStatus(RepairPaymentActivity activity) {
        return activity.payStatus;
    }

    public static int getPollCount(RepairPaymentActivity activity) {
        return activity.pollCount;
    }

    /**
     * Post-increment: returns the count from before adding one, so a count of 5 returns 5 and
     * leaves 6.
     */
    public static int incrementPollCount(RepairPaymentActivity activity) {
        return activity.pollCount++;
    }

    public static IWXAPI getWxApi(RepairPaymentActivity activity) {
        return activity.wxApi;
    }

    /**
     * Each setter returns the value it stored, not the previous one.
     */
    public static int setResultFlag(RepairPaymentActivity activity, int value) {
        activity.resultFlag = value;
        return value;
    }

    public static int setPayStatus(RepairPaymentActivity activity, int value) {
        activity.payStatus = value;
        return value;
    }

    public static int setPollCount(RepairPaymentActivity activity, int value) {
        activity.pollCount = value;
        return value;
    }

    /**
     * initViews calls checkLoginStatus on it as its last step.
     */
    public LoginManager loginManager = new LoginManager();

    /**
     * Registers for events before the views exist, so events posted during setup still arrive. If
     * initViews throws, the error is printed and the no-network notice is skipped.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Checked first so the activity is not registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {

            setContentView(R.layout.repair_activity_payment);
            initViews(state);
            // With no network, the notice dialog is shown; its button leaves the screen.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                showNoticeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results from the success, agreement and question screens, all started with request code 1,
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Makes any running poll loop stop at its next check instead of querying for a closed
        // screen.
        payStatus = 1;

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops polling before leaving the screen.
        payStatus = 1;
        goBack();
    }

    /**
     * Called when a dialog that has this activity as its dismiss listener closes; it hides the
     * base progress view and stops polling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.hideProgress();
        payStatus = 1;
    }


    /**
     * Routes each click by view id: option rows set price and expiry, method rows set the pay
     * type, and the pay button starts payment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option1_layout:
                // Re-read from the intent on each tap, which undoes any change made to the field
                // since.
                businessMimeType = getIntent().getStringExtra("businessMimeType");
                option1Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_selected));
                option3Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_normal));
                option2Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_normal));
                // Shows the price divided by 100 with integer division, so 1999 shows as "19".
                totalPriceText.setText(getString(R.string.str_repair_remove_watermark_totalamount_item, String.valueOf(PriceConfig.option1Price / 100)));
                // The string round trip yields the configured value as an int.
                selectedPrice = Integer.parseInt(String.valueOf(PriceConfig.option1Price));
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar ca1 = Calendar.getInstance();
                // Option 1 expires one month ahead; Calendar clamps the day when the next month is
                // shorter.
                ca1.add(Calendar.MONTH, 1);
                expireTime = formatter1.format(ca1.getTime());
                break;
            case R.id.option2_layout:
                businessMimeType = getIntent().getStringExtra("businessMimeType");
                option1Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_normal));
                option3Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_normal));
                option2Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_selected));
                totalPriceText.setText(getString(R.string.str_repair_remove_watermark_totalamount_item, String.valueOf(PriceConfig.option2Price / 100)));
                selectedPrice = Integer.parseInt(String.valueOf(PriceConfig.option2Price));
                SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar ca2 = Calendar.getInstance();
                // Option 2 expires one year ahead.
                ca2.add(Calendar.YEAR, 1);
                expireTime = formatter2.format(ca2.getTime());
                break;
            case R.id.option3_layout:
                businessMimeType = getIntent().getStringExtra("businessMimeType");
                option1Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_normal));
                option3Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_selected));
                option2Layout.setBackground(ResourceUtils.getDrawable(baseContext, R.drawable.payment_normal));
                totalPriceText.setText(getString(R.string.str_repair_remove_watermark_totalamount_item, String.valueOf(PriceConfig.option3Price / 100)));
                selectedPrice = Integer.parseInt(String.valueOf(PriceConfig.option3Price));
                SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar ca50 = Calendar.getInstance();
                // Option 3 expires fifty years ahead, the same as the default set in initViews.
                ca50.add(Calendar.YEAR, 50);
                expireTime = formatter3.format(ca50.getTime());
                break;


            // Each method row checks its own box, clears the other three and sets selectedPayType
            // to the matching index 0–3, which submitOrder uses to pick the payment path.
            case R.id.payment_wechat_weixin_layout:
                checkBox0.setChecked(true);
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                selectedPayType = 0;
                break;
            case R.id.payment_alipay_layout:
                checkBox0.setChecked(false);
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                selectedPayType = 1;
                break;
            case R.id.payment_wechat_native_layout:
                checkBox0.setChecked(false);
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                selectedPayType = 2;
                break;
            case R.id.payment_alipay_native_layout:
                checkBox0.setChecked(false);
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                selectedPayType = 3;
                break;
            case R.id.duoroo_alipay_button:
                // Taps that ClickGuard.isFastClick() reports as fast are dropped, so a quick
                // double tap does not start two payments.
                if (!ClickGuard.isFastClick()) {
                    try {
                        if (NetworkUtil.isNetworkAvailable(baseContext)) {
                            // selectedPrice and selectedPayType are unboxed here; initViews gives
                            // both a value before any click can arrive.
                            startPayment(selectedPrice, selectedPayType, expireTime);
                        } else {
                            ToastUtils.showToast(baseContext, getString(R.string.str_toast_nerwork_unavailable));
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                break;
            case R.id.back_repair_im:
                goBack();
                break;
            // The agreement screen receives "useragree" = "3" in its extras.
            case R.id.mine_useragreement:
                Bundle bundle = new Bundle();
                bundle.putString("useragree", "3");
                Intent intent = new Intent();
                intent.setClass(baseContext, RepairUserAgreementActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.mine_questions:
                Bundle bundle1 = new Bundle();
                Intent intent1 = new Intent();
                intent1.setClass(baseContext, RepairMineQuestionActivity.class);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Worker-thread body started by launchPaymentThread. It registers the order through
     * OrderUtils.submitOrder with the activity's trade number, types and media count, then
     * switches to the UI thread. On failure it runs PaymentErrorNotifier, which closes the loading
     * dialog; on success it runs PaymentCompleteDispatcher, which starts the payment through
     * submitOrder. Its constructor takes payType before price, the reverse of the other methods.
     */
    class PaymentTask implements Runnable {
        private final RepairPaymentActivity activity;
        private final int payType;
        private final int price;
        private final String expireTime;

        PaymentTask(RepairPaymentActivity activity, int payType, int price, String expireTime) {
            this.activity = activity;
            this.payType = payType;
            this.price = price;
            this.expireTime = expireTime;
        }

        public void run() {
            try {
                OrderUtils.submitOrder(getContext(activity), RepairPaymentActivity.getOutTradeNo(activity), RepairPaymentActivity.getBusinessType(activity),
                        RepairPaymentActivity.getBusinessMimeType(activity), this.payType, this.price, this.expireTime, RepairPaymentActivity.getMediaList(activity).size());

            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new PaymentErrorNotifier(this));
                // Returns so that a failed submission never reaches the payment step.
                return;
            }
            activity.runOnUiThread(new PaymentCompleteDispatcher(this));
        }
    }


    /**
     * Builds the notice shown when there is no network at start; its button closes the dialog and
     * leaves the screen. Any failure while building it is swallowed, and then no dialog appears.
     */
    public final void showNoticeDialog() {
        try {
            View viewNoticeDialog = getLayoutInflater().inflate(R.layout.payment_notice_dialog, null);
            payDialog = new CustomDialog(this, 600, WindowManager.LayoutParams.WRAP_CONTENT, viewNoticeDialog, R.style.DialogStyle);
            dialogConfirmButton = (Button) payDialog.findViewById(R.id.notice_dialog_confirm_button);
            dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        payDialog.dismiss();
                        goBack();
                    } catch (Exception e) {
                    }
                }
            });
            payDialog.show();
            getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams dialogParams = payDialog.getWindow().getAttributes();
            // Width is 80% of the screen width and height wraps the content, so a screen 1080 px
            // wide gives 864 px.
            dialogParams.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            payDialog.getWindow().setAttributes(dialogParams);
        } catch (Exception ex) {

        }

    }

    /**
     * Forwards to submitOrder, taking its arguments in price, payType order.
     */
    public static void doPayment(RepairPaymentActivity activity, int price, int payType, String expireTime) {
        activity.submitOrder(price, payType, expireTime);
    }

    /**
     * Reads the intent extras, wires the listeners and sets the defaults: option 3's price, a
     * fifty-year expiry, pay type 1 with only rows 1 and 3 visible, a first trade number and a
     * registered WeChat API. It must run before any dialog method, because it sets context, which
     * ScreenUtil sizing reads.
     */
    public final void initViews(Bundle state) throws Exception {

        context = baseContext;
        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        TextView tipsTextView = (TextView) findViewById(R.id.payent_tips_text);
        TextView tipsTextView2 = (TextView) findViewById(R.id.payent_tips_text2);
        TextView tipsTextView3 = (TextView) findViewById(R.id.payent_tips_text3);
        TextView preferentialDescriptionText = (TextView) findViewById(R.id.work_preferential_description_text);
        // A separate list, so later changes to PriceConfig.selectedMedia do not change this
        // screen's media.
        mediaList = new ArrayList<LocalMedia>();
        mediaList.addAll(PriceConfig.selectedMedia);

        bannerView = (TextBannerView) findViewById(R.id.import_tips_installpack_download);
        List<String> data = PermissionNames.getExportTips();

        bannerView.setDatas(data);
        // Starts with polling allowed.
        payStatus =0;

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_repair_layout);
        backButton = (ImageView) findViewById(R.id.back_repair_im);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.repair_title_text);
        titleText.setText(getString(R.string.str_purchase_repair_duration, getString(R.string.str_repair_processing_flowtitle)));
        totalPriceText = (TextView) findViewById(R.id.total_price_text);
        userAgreementLink = (TextView) findViewById(R.id.mine_useragreement);
        userAgreementLink.setOnClickListener(this);
        mineQuestionLink = (TextView) findViewById(R.id.mine_questions);
        mineQuestionLink.setOnClickListener(this);
        originalPriceText3 = (TextView) findViewById(R.id.original_price_text3);
        originalPriceText1 = (TextView) findViewById(R.id.original_price_text1);
        originalPriceText2 = (TextView) findViewById(R.id.original_price_text2);
        // Draws the three original prices struck through; setFlags replaces any other paint flags
        // these views had.
        originalPriceText1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        option1Layout = (LinearLayout) findViewById(R.id.option1_layout);
        option2Layout = (LinearLayout) findViewById(R.id.option2_layout);
        option3Layout = (LinearLayout) findViewById(R.id.option3_layout);


        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        // The defaults match the option 3 branch of onClick: its price and a fifty-year expiry.
        totalPriceText.setText(getString(R.string.str_repair_remove_watermark_totalamount_item, String.valueOf(PriceConfig.option3Price / 100)));
        selectedPrice = Integer.parseInt(String.valueOf(PriceConfig.option3Price));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.YEAR, 50);
        expireTime = formatter.format(ca.getTime());

        payTypeLayout2 = (LinearLayout) findViewById(R.id.payment_wechat_native_layout);
        // Row 2, and row 0 further down, are hidden, which leaves rows 1 and 3.
        payTypeLayout2.setVisibility(View.GONE);
        payTypeLayout1 = (LinearLayout) findViewById(R.id.payment_alipay_layout);

        payTypeLayout0 = (LinearLayout) findViewById(R.id.payment_wechat_weixin_layout);
        payTypeLayout3 = (LinearLayout) findViewById(R.id.payment_alipay_native_layout);
        payTypeLayout2.setOnClickListener(this);
        payTypeLayout1.setOnClickListener(this);
        payTypeLayout0.setOnClickListener(this);
        payTypeLayout3.setOnClickListener(this);
        checkBox2 = (CheckBox) findViewById(R.id.payment_wechat_native_checkbox);
        checkBox3 = (CheckBox) findViewById(R.id.payment_alipay_native_checkbox);
        checkBox1 = (CheckBox) findViewById(R.id.payment_alipay_checkbox);
        checkBox0 = (CheckBox) findViewById(R.id.payment_wechat_weixin_checkbox);
        payTypeLayout0.setVisibility(View.GONE);
        // Box 1 starts checked, matching the selectedPayType = 1 set further down.
        checkBox1.setChecked(true);
        // The boxes take no taps themselves; the row listeners keep them in sync.
        checkBox0.setClickable(false);
        checkBox1.setClickable(false);
        checkBox2.setClickable(false);
        checkBox3.setClickable(false);
        option1AmountText = (TextView) findViewById(R.id.option1_amount_text);
        option2AmountText = (TextView) findViewById(R.id.option2_amount_text);
        option3AmountText = (TextView) findViewById(R.id.option3_amount_text);
        option1AmountText.setText(getString(R.string.str_repair_remove_watermark_taocan, String.valueOf(PriceConfig.option1Price / 100)));
        option2AmountText.setText(getString(R.string.str_repair_remove_watermark_taocan, String.valueOf(PriceConfig.option2Price / 100)));
        // Option 3 uses a different label string from options 1 and 2.
        option3AmountText.setText(getString(R.string.str_repair_remove_watermark_taocan_tips2, String.valueOf(PriceConfig.option3Price / 100)));

        payButton = (Button) findViewById(R.id.duoroo_alipay_button);
        payButton.setOnClickListener(this);
        selectedPayType = 1;


        String noticeText = getString(R.string.str_confirm_tips_content);
        // Shows a titled confirm dialog at start, with this activity passed in.
        DialogHelper.showTitledDialog(baseContext, this, getString(R.string.str_confirm_tips_title), noticeText, getString(R.string.str_confirm));
        // Both calls use the id returned by WeChatAppIds.getAppId(10).
        wxApi = WXAPIFactory.createWXAPI(baseContext, WeChatAppIds.getAppId(10), true);
        wxApi.registerApp(WeChatAppIds.getAppId(10));
        // First trade number; prepareAndPay replaces it before each payment.
        outTradeNo = "10" + System.currentTimeMillis();
        loginManager.checkLoginStatus(this);
    }

    /**
     * Shows a dialog with the given text encoded as a square QR bitmap 60% of the screen width, in
     * a square window 80% of the screen width; a screen 1080 px wide gives a 648 px code in an 864
     * px window. Closing the dialog sets payStatus to 1, which stops the poll loop. Any failure is
     * swallowed, and then nothing is shown.
     */
    public final void showQrCode(final String url) {
        try {
            Log.i("codeurl:", "进入qrCodeDialog");
            getWindowManager().getDefaultDisplay();
            View viewQrcodeDialog = getLayoutInflater().inflate(R.layout.payment_qrcode_dialog, null);
            qrCodeDialog = new CustomDialog(this, 700, 750, viewQrcodeDialog, R.style.DialogStyle);
            qrCodeImage = (ImageView) qrCodeDialog.findViewById(R.id.qrcodeImageView);
            qrCodeTipText = (TextView) qrCodeDialog.findViewById(R.id.qrcode_tip_text);
            // Pay type 3 sets its own tip text; other types keep the layout's default.
            if (selectedPayType == 3) {
                qrCodeTipText.setText(getString(R.string.str_repair_qrcode_tip_text));
            }

            Log.i("codeurl:", "createImage执行前");
            Bitmap qrbitmap = CodeUtils.createImage(url, (int) (ScreenUtil.getScreenWidth(context) * 0.6), (int) (ScreenUtil.getScreenWidth(context) * 0.6), null);
            Log.i("codeurl:", "createImage执行后");
            qrCodeImage.setImageBitmap(qrbitmap);
            qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (qrCodeDialog != null) {
                            payStatus = 1;
                            qrCodeDialog.dismiss();
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            });
            qrCodeDialog.show();
            WindowManager.LayoutParams dialogParams = qrCodeDialog.getWindow().getAttributes();
            dialogParams.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            dialogParams.height = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            qrCodeDialog.getWindow().setAttributes(dialogParams);
            Log.i("codeurl:", "出qrCodeDialog");
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the loading dialog, reloads login info, makes a new trade number and starts the worker
     * thread. The number must change before launchPaymentThread, because PaymentTask reads it
     * through getOutTradeNo when it runs.
     */
    public final void prepareAndPay(final int price, final int payType, final String expireTime) {
        try {
            showLoadingDialog();
            LoginManager.loadLoginInfo();
            outTradeNo = "10" + System.currentTimeMillis();
            launchPaymentThread(price, payType, expireTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after a failed order submission: it posts 2814 so eventBus closes the
     * loading dialog, then shows the no-network toast.
     */
    class PaymentErrorNotifier implements Runnable {
        private final PaymentTask task;

        PaymentErrorNotifier(PaymentTask paymentTask) {
            this.task = paymentTask;
        }

        public void run() {


            EventEntity event1 = new EventEntity(2814, "", "");
            EventBus.getDefault().post(event1);
            ToastUtils.showToast(task.activity.baseContext, task.activity.getString(R.string.str_toast_nerwork_unavailable));


        }
    }

    /**
     * Works like pollPaymentResult but queries through queryAlipayOrder, for up to 450 passes 2 s
     * apart, which is about 15 minutes plus query time. "TRADE_FINISHED" or "TRADE_SUCCESS" ends
     * it with the order recorded, the success screen opened and 2857 posted. Unlike the other
     * loop, it does not dismiss the QR dialog or set resultFlag.
     */
    public void pollTradeStatus() {
        ExecutorService executors = Executors.newFixedThreadPool(1);
        try {
            executors.submit(new Runnable() {

                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        for (; pollCount < 450; ) {
                            // Re-reads outTradeNo on each pass, so a later prepareAndPay changes
                            // which order is queried.
                            String orderQueryResult = PayApi.queryAlipayOrder(getOutTradeNo(RepairPaymentActivity.this));

                            if (orderQueryResult.equals("TRADE_FINISHED") //订单已完结
                                    || orderQueryResult.equals("TRADE_SUCCESS")) {//订单支付成功
                                OrderUtils.hasOrder(getOutTradeNo(RepairPaymentActivity.this));
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                intent.setClass(getContext(RepairPaymentActivity.this), RepairPaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                                EventEntity event1 = new EventEntity(2857, "", "");
                                EventBus.getDefault().post(event1);
                                break;
                            } else if (payStatus == 1) {
                                break;
                            }
                            pollCount++;
                            SystemClock.sleep(2000);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        executors.shutdown();
    }

    /**
     * Queries the same order once on a one-thread executor. Success does what the poll loop does;
     * any other answer posts 2858 so eventBus shows a toast.
     */
    public void checkTradeStatusOnce() {
        ExecutorService executors = Executors.newFixedThreadPool(1);
        try {
            executors.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        String orderQueryResult = PayApi.queryAlipayOrder(getOutTradeNo(RepairPaymentActivity.this));
                        if (orderQueryResult.equals("TRADE_FINISHED") //订单已完结
                                || orderQueryResult.equals("TRADE_SUCCESS")) {//订单支付成功
                            OrderUtils.hasOrder(getOutTradeNo(RepairPaymentActivity.this));
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(getContext(RepairPaymentActivity.this), RepairPaymentSuccessActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            EventEntity event1 = new EventEntity(2857, "", "");
                            EventBus.getDefault().post(event1);
                        } else {
                            //发送一个失败数据给前台界面显示
                            EventEntity event1 = new EventEntity(2858, "", "");
                            EventBus.getDefault().post(event1);

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        executors.shutdown();
    }

    /**
     * Runs order submission on a new plain thread; PaymentTask takes payType before price, so the
     * two swap places here.
     */
    public final void launchPaymentThread(int price, int payType, String expireTime) {
        new Thread(new PaymentTask(this, payType, price, expireTime)).start();
    }

    /**
     * Pay-button path: sets PermissionNames.enabled, loads login info and goes on to
     * prepareAndPay, which loads it again.
     */
    public final void startPayment(int price, int payType, String expireTime) {
        try {
            PermissionNames.enabled = true;
            LoginManager.loadLoginInfo();
            prepareAndPay(price, payType, expireTime);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Starts the payment for the chosen type, called on the UI thread through
     * PaymentCompleteDispatcher. Types 0 and 1 set payStatus to 1 and start no poll; types 2 and 3
     * set it to 0 and start the matching poll loop.
     */
    public final void submitOrder(int price, int payType, String expireTime) {
        String alipaybody;
        try {
            if (payType == 0) {
                payStatus = 1;
                String orderJson = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType, price, expireTime, mediaList.size());
                PayApi.wechatAppPay(wxApi, orderJson, outTradeNo, "APP", AppInfoUtils.getAppLabel(baseContext), Integer.valueOf(price));
            } else if (payType == 1) {
                payStatus = 1;
                alipaybody = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType, price, expireTime, mediaList.size());
                // The calls for types 1 and 3 get price / 100 while the calls for types 0 and 2
                // get price as stored, so a price of 2500 is passed as 25 here and as 2500 in
                // those calls.
                PayApi.alipayAppPay(this, alipaybody, outTradeNo, AppInfoUtils.getAppLabel(baseContext), Integer.valueOf(price / 100));
            } else if (payType == 2) {
                payStatus = 0;
                String orderJson = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType, price, expireTime, mediaList.size());
                PayApi.wechatAppPay(wxApi, orderJson, outTradeNo, "NATIVE", AppInfoUtils.getAppLabel(baseContext), Integer.valueOf(price));
                pollPaymentResult();
            } else if (payType == 3) {
                payStatus = 0;
                // Type 3 sends a fixed body holding only its pay type instead of buildPayJson
                // output.
                alipaybody = "{\"payType\":\"3\"}";
                PayApi.alipayScannerPay(alipaybody, outTradeNo, AppInfoUtils.getAppLabel(baseContext), Integer.valueOf(price / 100));
                pollTradeStatus();
            }

            // Runs after any branch, even for a type outside 0–3, caching the business type and
            // mime type in PermissionNames.
            PermissionNames.setTag(businessType);
            PermissionNames.setCachedId(businessMimeType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UI-thread step after a successful order submission: it starts the payment with the price,
     * type and expiry captured in the task.
     */
    class PaymentCompleteDispatcher implements Runnable {
        private final PaymentTask task;

        PaymentCompleteDispatcher(PaymentTask paymentTask) {
            this.task = paymentTask;
        }

        public void run() {
            RepairPaymentActivity.doPayment(task.activity, task.price, task.payType, task.expireTime);
        }
    }


}
