/*
 * Runs the checkout screen for a paid media-repair order. It reads the business type, mime type
 * and selected media from the launching intent and PriceConfig, shows eleven price tiers with a
 * time-limited discount, and lets the user pick one tier and one of four payment routes. Tapping
 * pay records the order on a background thread, then hands off to WeChat or Alipay, either in-app
 * or through a scanned QR code; the scan routes start a polling thread that queries the order
 * state. A confirmed payment copies the chosen media into a folder and opens a success page. The
 * fields orderNo, orderMoney, businessMimeType and cancelFlag are shared between the UI thread,
 * bus callbacks and worker threads, so initViews must run before any click, tick or event.
 */
package com.renbetia.pic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import app.util.FileUtils;
import app.util.KvStoreFacade;
import app.util.MediaExporter;
import app.util.NetworkUtil;
import app.util.OrderUtils;
import app.util.PayApi;
import app.util.PermissionNames;
import app.util.ResourceUtils;
import app.util.RomUtils;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import app.wechat.ids.WeChatAppIds;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.RepairBaseActivity;
import com.calsatro.pic.RepairPaymentFailureActivity;
import com.calsatro.pic.RepairPaymentSuccessActivity;
import com.calsatro.pic.RepairUserAgreementActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 精修服务--支付页面.
 */
public class ImagePaymentActivity extends RepairBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Copied from the inherited context at the start of initViews. Used to size dialogs and to
     * build Intents on worker threads, so it is null until initViews has run.
     */
    public Context appContext = null;

    public RelativeLayout titleBar;
    public ImageView backButton;
    public TextView productTitleText;
    public TextView tipText;
    public Button payButton;

    /**
     * Order number sent to the payment services and to the order record. It is rebuilt on each pay
     * tap as "10" followed by the current millisecond time, so a clock reading of 123456 gives
     * "10123456". The pollers read this field on every query, so a new tap changes which order
     * they ask about.
     */
    public String orderNo;
    /**
     * Amount to charge, in hundredths of the displayed unit. The pay button and both Alipay calls
     * divide it by 100, while both WeChat calls receive it whole. It is set by initViews, by each
     * tier tap and by the countdown's onFinish.
     */
    public Integer orderMoney;
    /**
     * Expiry written into the order in "yyyy-MM-dd HH:mm:ss" form. Depending on the option tapped,
     * it is one year or fifty years after the moment of the tap.
     */
    public String orderExpireTime;
    /**
     * Chosen payment route: 0 is WeChat in-app, 1 is Alipay in-app (the default set by initViews),
     * 2 is a WeChat QR scan and 3 is an Alipay QR scan.
     */
    public Integer payType;
    /**
     * ROM name from RomUtils. When it equals "VIVO", the pay tap first checks a stored login flag.
     */
    public String deviceBrand;

    /**
     * Business type taken from the intent. A value of "1" shows the tip text and "6" hides the
     * promo layout. The value is also passed into the order record and the pay JSON.
     */
    public String businessType;
    /**
     * Starts as the intent extra, but initViews and the default-option tap overwrite it with "90",
     * and any other tier tap restores the intent value. copyPaidFiles reads the intent extra
     * directly, so this override does not change the target folder.
     */
    public String businessMimeType;
    /**
     * Filled in initViews from PriceConfig.selectedMedia. Its size goes into the order, and
     * copyPaidFiles sorts it in place before copying.
     */
    public List<LocalMedia> mediaList = new ArrayList<LocalMedia>();

    public Animation animation = null;
    public LinearLayout promoLayout;
    public TextView agreementText;
    public CountDownTimer countDownTimer;
    public TextView countdownText;

    public RelativeLayout group11Option1;
    public RelativeLayout group11Option2;
    public RelativeLayout group12Option1;
    public RelativeLayout group12Option2;
    public RelativeLayout group20Option1;
    public RelativeLayout group20Option2;
    public RelativeLayout group50Option1;
    public RelativeLayout group50Option2;
    public RelativeLayout group30Option1;
    public RelativeLayout group30Option2;
    public RelativeLayout group90Option;
    public TextView tier1Price;
    public TextView tier1OriginalPrice;
    public TextView tier2Price;
    public TextView tier2OriginalPrice;
    public TextView tier3Price;
    public TextView tier3OriginalPrice;
    public TextView tier4Price;
    public TextView tier4OriginalPrice;
    public TextView tier5Price;
    public TextView tier5OriginalPrice;
    public TextView tier6Price;
    public TextView tier6OriginalPrice;
    public TextView tier7Price;
    public TextView tier7OriginalPrice;
    public TextView tier8Price;
    public TextView tier8OriginalPrice;
    public TextView tier9Price;
    public TextView tier9OriginalPrice;
    public TextView tier10Price;
    public TextView tier10OriginalPrice;
    public TextView tier11Price;
    public TextView tier11OriginalPrice;
    /**
     * Index 0 to 10 of the last chosen tier, matching priceTier1 through priceTier11. onFinish
     * uses it to reprice the current choice at full price.
     */
    public int selectedTier;
    /**
     * Becomes true when the countdown ends. From then on, each tier tap charges the full
     * PriceConfig amount instead of the discounted one.
     */
    public boolean noDiscount;
    public LinearLayout group11Option1Bg;
    public LinearLayout group11Option2Bg;
    public LinearLayout group12Option1Bg;
    public LinearLayout group12Option2Bg;
    public LinearLayout group20Option1Bg;
    public LinearLayout group20Option2Bg;
    public LinearLayout group50Option1Bg;
    public LinearLayout group50Option2Bg;
    public LinearLayout group30Option1Bg;
    public LinearLayout group30Option2Bg;
    public LinearLayout defaultOptionBg;

    public LinearLayout wechatScanOption;
    public LinearLayout alipayAppOption;
    public LinearLayout alipayScanOption;
    public LinearLayout wechatAppOption;
    public CheckBox wechatScanCheck;
    public CheckBox alipayAppCheck;
    public CheckBox wechatAppCheck;
    public CheckBox alipayScanCheck;

    public CustomDialog qrDialog;
    public ImageView qrImage;
    public TextView qrTitle;

    public CustomDialog loadingDialog;
    public CustomDialog errorDialog;
    public Button errorConfirmButton;

    /**
     * WeChat SDK handle, created and registered in initViews with WeChatAppIds.getAppId(10). Both
     * WeChat pay routes and the WeChat order query use it.
     */
    public IWXAPI wxApi;
    /**
     * Loop counter shared by both pollers. Each poller resets it to 0 when it starts, so two
     * pollers running at once would reset and advance the same count.
     */
    public int pollCount;

    /**
     * Stop signal for the polling threads: a value of 1 makes the next loop check return. The pay
     * tap sets 0 for the two scan routes so polling can run, and 1 for the in-app routes. Back,
     * onDestroy, the activity's onDismiss and closing the QR dialog all set it to 1.
     */
    public int cancelFlag;
    public int paidFlag;

    public ImagePaymentActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        refreshState();
                        break;
                    case 1:
                        onDialogDismiss();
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
     * Receives EventEntity posts on the main thread while the screen is registered, from onCreate
     * to onDestroy. Each value of what maps to one action, and codes not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        switch (eventEntity.what) {
            // Codes 2818, 2820 and 2811 only show a string resource as a long toast; they change
            // no state.
            case 2818:
                Toast.makeText(ImagePaymentActivity.this, getString(2131820575), Toast.LENGTH_LONG).show();
                break;
            // Code 2819 runs a single Alipay order query. The in-app Alipay path of the pay tap
            // starts no poller of its own.
            case 2819:
                checkAlipayOrder();
                break;
            // Code 2812 starts the media copy directly, with no order query first.
            case 2812:
                copyPaidFiles();
                break;
            case 2820:
                Toast.makeText(ImagePaymentActivity.this, getString(2131820830), Toast.LENGTH_LONG).show();
                break;
            case 2822:
                closePage();
                break;
            // Code 2810 expects attach to hold the text to encode in the QR dialog.
            case 2810:
                showQrCodeDialog(eventEntity.attach);
                break;
            case 2811:
                Toast.makeText(ImagePaymentActivity.this, getString(2131821330), Toast.LENGTH_LONG).show();
                break;
            case 2814:
                // Blocks the main thread for 500 ms, then closes the loading dialog that the pay
                // tap opened.
                SystemClock.sleep(500);
                dismissLoadingDialog();
                break;
        }
    }

    /**
     * super.onBackPressed runs first. cancelFlag then stops any running poller at its next check,
     * and the base class's closePage closes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelFlag = 1;
        closePage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second onCreate on the same instance from registering
        // twice with the bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            // PermissionNames.isOldCareVersion picks between two layouts. Both must contain every
            // view id that initViews looks up, or a cast or a later call fails and the catch below
            // leaves the screen half built.
            if (PermissionNames.isOldCareVersion()) {
                setContentView(2131492930);
            } else {
                setContentView(2131492929);
            }

            // The network check runs after initViews because showErrorDialog sizes itself from
            // appContext, which initViews sets.
            initViews(savedInstanceState);
            boolean isConnected = NetworkUtil.isNetworkAvailable(ImagePaymentActivity.this);
            if (!isConnected) {
                showErrorDialog();
            }
        } catch (Exception e) {
            // Any exception during layout or setup is only printed. The activity stays open in
            // whatever state it had reached.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved here. After recreation, initViews rebuilds every field from the intent
        // and PriceConfig and creates a new orderNo.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the bus so no more events arrive, raise cancelFlag so pollers stop
        // at their next check, then cancel the timer so onFinish cannot touch the views
        // afterwards.
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Worker threads already inside a success branch are not stopped by this flag; it is only
        // tested between queries.
        cancelFlag = 1;

        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        if (countDownTimer != null) {
            // Cancelling stops any later onTick and onFinish, so the price labels and orderMoney
            // keep their last values.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds all screen state in one pass. It reads the intent and PriceConfig, binds views and
     * click handlers, fills the price labels, preselects the default tier for the incoming mime
     * type, defaults to in-app Alipay and registers the WeChat SDK. A missing extra or view throws
     * out to onCreate's catch.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        appContext = context;
        deviceBrand = RomUtils.getRomName();

        // A missing businessType or businessMimeType extra is null, and the first equals call
        // below then throws.
        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");
        mediaList = new ArrayList<LocalMedia>();
        // The new list holds the same LocalMedia objects as PriceConfig.selectedMedia. The sort in
        // copyPaidFiles reorders this list only, not the shared one.
        mediaList.addAll(PriceConfig.selectedMedia);

        // Stays 0 until the pay tap picks a route, so no stop signal is raised while the user is
        // still choosing.
        cancelFlag = 0;

        titleBar = (RelativeLayout) findViewById(2131296749);
        titleBar.setBackgroundColor(ResourceUtils.getColor(context, 2131099814));

        backButton = (ImageView) findViewById(2131296704);
        backButton.setOnClickListener(this);
        backButton.setImageResource(2131623992);

        productTitleText = (TextView) findViewById(2131296957);
        tipText = (TextView) findViewById(2131296944);
        // A type of "1" shows the tip; other types keep the visibility the layout declares.
        if (businessType.equals("1")) tipText.setVisibility(View.VISIBLE);

        payButton = (Button) findViewById(2131296376);
        payButton.setOnClickListener(this);

        noDiscount = false;
        countdownText = (TextView) findViewById(2131296874);
        // The countdown starts before the tier labels below are looked up. Only onFinish touches
        // those labels, and it runs after initViews has long returned.
        startCountDown();

        agreementText = (TextView) findViewById(2131296935);
        agreementText.setOnClickListener(this);

        promoLayout = (LinearLayout) findViewById(2131296585);
        // A type of "6" hides the promo layout; other types leave it as declared.
        if (businessType.equals("6")) promoLayout.setVisibility(View.GONE);

        // Eleven tappable options: two for each of the groups 11, 12, 20, 50 and 30, plus the
        // single group 90 default. initViews makes visible only the pair that matches the incoming
        // mime type.
        group11Option1 = (RelativeLayout) findViewById(2131296748);
        group11Option2 = (RelativeLayout) findViewById(2131296747);
        group12Option1 = (RelativeLayout) findViewById(2131296757);
        group12Option2 = (RelativeLayout) findViewById(2131296756);
        group20Option1 = (RelativeLayout) findViewById(2131296755);
        group20Option2 = (RelativeLayout) findViewById(2131296754);
        group50Option1 = (RelativeLayout) findViewById(2131296745);
        group50Option2 = (RelativeLayout) findViewById(2131296744);
        group30Option1 = (RelativeLayout) findViewById(2131296740);
        group30Option2 = (RelativeLayout) findViewById(2131296739);
        group90Option = (RelativeLayout) findViewById(2131296743);

        group11Option1.setOnClickListener(this);
        group11Option2.setOnClickListener(this);
        group12Option1.setOnClickListener(this);
        group12Option2.setOnClickListener(this);
        group20Option1.setOnClickListener(this);
        group20Option2.setOnClickListener(this);
        group50Option1.setOnClickListener(this);
        group50Option2.setOnClickListener(this);
        group30Option1.setOnClickListener(this);
        group30Option2.setOnClickListener(this);
        group90Option.setOnClickListener(this);

        // Containers behind each option. A tap gives the tapped option's container drawable
        // 2131230900 and gives its partner and the default container 2131230901.
        group11Option1Bg = (LinearLayout) findViewById(2131296611);
        group11Option2Bg = (LinearLayout) findViewById(2131296610);
        group12Option1Bg = (LinearLayout) findViewById(2131296656);
        group12Option2Bg = (LinearLayout) findViewById(2131296655);
        group20Option1Bg = (LinearLayout) findViewById(2131296647);
        group20Option2Bg = (LinearLayout) findViewById(2131296646);
        group50Option1Bg = (LinearLayout) findViewById(2131296564);
        group50Option2Bg = (LinearLayout) findViewById(2131296563);
        group30Option1Bg = (LinearLayout) findViewById(2131296545);
        group30Option2Bg = (LinearLayout) findViewById(2131296544);
        defaultOptionBg = (LinearLayout) findViewById(2131296550);

        tier1Price = (TextView) findViewById(2131296951);
        tier1OriginalPrice = (TextView) findViewById(2131296952);
        tier2Price = (TextView) findViewById(2131296949);
        tier2OriginalPrice = (TextView) findViewById(2131296950);
        tier3Price = (TextView) findViewById(2131297011);
        tier3OriginalPrice = (TextView) findViewById(2131297012);
        tier4Price = (TextView) findViewById(2131297009);
        tier4OriginalPrice = (TextView) findViewById(2131297010);
        tier5Price = (TextView) findViewById(2131297000);
        tier5OriginalPrice = (TextView) findViewById(2131297001);
        tier6Price = (TextView) findViewById(2131296998);
        tier6OriginalPrice = (TextView) findViewById(2131296999);
        tier7Price = (TextView) findViewById(2131296885);
        tier7OriginalPrice = (TextView) findViewById(2131296886);
        tier8Price = (TextView) findViewById(2131296882);
        tier8OriginalPrice = (TextView) findViewById(2131296883);
        tier9Price = (TextView) findViewById(2131296864);
        tier9OriginalPrice = (TextView) findViewById(2131296865);
        tier10Price = (TextView) findViewById(2131296862);
        tier10OriginalPrice = (TextView) findViewById(2131296863);
        tier11Price = (TextView) findViewById(2131296871);
        tier11OriginalPrice = (TextView) findViewById(2131296872);

        // Tiers 1 to 10 show 80% of the PriceConfig amount in whole units, with integer division
        // at each step. A priceTier1 of 2990 gives 2990*4/5 = 2392, then 2392/100 = 23, while the
        // original label shows 2990/100 = 29.
        tier1Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier1.intValue() * 4 / 5) / 100)));
        tier1OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier1.intValue() / 100)));
        tier2Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier2.intValue() * 4 / 5) / 100)));
        tier2OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier2.intValue() / 100)));
        tier3Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier3.intValue() * 4 / 5) / 100)));
        tier3OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier3.intValue() / 100)));
        tier4Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier4.intValue() * 4 / 5) / 100)));
        tier4OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier4.intValue() / 100)));
        tier5Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier5.intValue() * 4 / 5) / 100)));
        tier5OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier5.intValue() / 100)));
        tier6Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier6.intValue() * 4 / 5) / 100)));
        tier6OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier6.intValue() / 100)));
        tier7Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier7.intValue() * 4 / 5) / 100)));
        tier7OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier7.intValue() / 100)));
        tier8Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier8.intValue() * 4 / 5) / 100)));
        tier8OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier8.intValue() / 100)));
        tier9Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier9.intValue() * 4 / 5) / 100)));
        tier9OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier9.intValue() / 100)));
        tier10Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier10.intValue() * 4 / 5) / 100)));
        tier10OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier10.intValue() / 100)));
        // Tier 11 uses 48% instead of 80%. With 9900, this gives 9900*48/100 = 4752, shown as 47,
        // next to an original of 99.
        tier11Price.setText(getString(2131821002, String.valueOf((PriceConfig.priceTier11.intValue() * 48 / 100) / 100)));
        tier11OriginalPrice.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier11.intValue() / 100)));
        // Strikes through each original-price label so it reads as crossed out beside the
        // discounted figure.
        tier1OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier2OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier3OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier4OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier5OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier6OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier7OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier8OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier9OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier10OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tier11OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Mime types 11, 12, 20, 50 and 30 each set the title and reveal their own pair of
        // options. Every branch, the fallback included, preselects the default option:
        // businessMimeType becomes "90", orderMoney becomes the 48% tier-11 price, selectedTier
        // becomes 10 and the expiry is set one year ahead. With priceTier11 at 9900, orderMoney
        // starts at 4752.
        if (businessMimeType.equals("11")) {
            businessMimeType = "90";
            productTitleText.setText(getString(2131820947, getString(2131820732)));
            group11Option1.setVisibility(View.VISIBLE);
            group11Option2.setVisibility(View.VISIBLE);
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            // Integer.parseInt(String.valueOf(x)) returns the same int it was given; the value is
            // unchanged.
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier11.intValue() * 48 / 100)));
            selectedTier = 10;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (businessMimeType.equals("12")) {
            businessMimeType = "90";
            productTitleText.setText(getString(2131820947, getString(2131820744)));
            group12Option1.setVisibility(View.VISIBLE);
            group12Option2.setVisibility(View.VISIBLE);
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier11.intValue() * 48 / 100)));
            selectedTier = 10;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (businessMimeType.equals("20")) {
            businessMimeType = "90";
            productTitleText.setText(getString(2131820947, getString(2131820735)));
            group20Option1.setVisibility(View.VISIBLE);
            group20Option2.setVisibility(View.VISIBLE);
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier11.intValue() * 48 / 100)));
            selectedTier = 10;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (businessMimeType.equals("50")) {
            businessMimeType = "90";
            productTitleText.setText(getString(2131820947, getString(2131820720)));
            group50Option1.setVisibility(View.VISIBLE);
            group50Option2.setVisibility(View.VISIBLE);
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier11.intValue() * 48 / 100)));
            selectedTier = 10;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (businessMimeType.equals("30")) {
            businessMimeType = "90";
            productTitleText.setText(getString(2131820947, getString(2131820707)));
            group30Option1.setVisibility(View.VISIBLE);
            group30Option2.setVisibility(View.VISIBLE);
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier11.intValue() * 48 / 100)));
            selectedTier = 10;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else {
            businessMimeType = "90";
            orderMoney = PriceConfig.priceTier11.intValue() * 48 / 100;
            selectedTier = 10;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        }
        // The button shows whole units: 4752/100 = 47.
        payButton.setText(getString(2131820706, orderMoney / 100));

        wechatScanOption = (LinearLayout) findViewById(2131296617);
        alipayAppOption = (LinearLayout) findViewById(2131296615);
        alipayScanOption = (LinearLayout) findViewById(2131296616);
        alipayScanOption.setOnClickListener(this);
        wechatAppOption = (LinearLayout) findViewById(2131296618);

        wechatScanOption.setOnClickListener(this);
        alipayAppOption.setOnClickListener(this);
        wechatAppOption.setOnClickListener(this);

        wechatScanCheck = (CheckBox) findViewById(2131296399);
        alipayAppCheck = (CheckBox) findViewById(2131296397);
        wechatAppCheck = (CheckBox) findViewById(2131296400);
        alipayScanCheck = (CheckBox) findViewById(2131296398);
        // In-app Alipay starts checked, matching payType 1. The boxes themselves are not
        // clickable; taps land on the surrounding option layouts, whose handler keeps exactly one
        // box checked.
        alipayAppCheck.setChecked(true);
        wechatAppCheck.setClickable(false);
        alipayAppCheck.setClickable(false);
        wechatScanCheck.setClickable(false);
        alipayScanCheck.setClickable(false);
        payType = 1;

        // The SDK is registered with the same id it was created with. Both WeChat pay routes and
        // queries rely on this registration.
        wxApi = WXAPIFactory.createWXAPI(context, WeChatAppIds.getAppId(10), true);
        wxApi.registerApp(WeChatAppIds.getAppId(10));
        // Initial order number. The pay tap replaces it before any order is sent, so this value
        // only matters if an event triggers a query before the first tap.
        orderNo = "10" + System.currentTimeMillis();
    }

    /**
     * One click handler for the whole screen, dispatching on view id: back, the agreement link,
     * the eleven price options, the four payment routes and the pay button. Option and route taps
     * only change fields and visuals; nothing is sent until the pay button is tapped.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == 2131296704) {//返回
            closePage();
        } else if (view.getId() == 2131296935) {
            Bundle bundle = new Bundle();
            bundle.putString("useragree", "3");
            Intent intent = new Intent();
            intent.setClass(context, RepairUserAgreementActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (view.getId() == 2131296748) {
            // Each tier tap reloads businessType and businessMimeType from the intent. This undoes
            // the "90" set by initViews, so the order records the mime type the screen was opened
            // with.
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group11Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            group11Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            // Discounted price in hundredths, for example 2990*4/5 = 2392, shown on the button as
            // 23. Once the countdown has ended, noDiscount makes the full 2990 apply instead.
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier1.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier1));
            selectedTier = 0;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            // The first option of each pair sets the expiry one year ahead.
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296747) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group11Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group11Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier2.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier2));
            selectedTier = 1;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            // The second option of each pair sets the expiry fifty years ahead instead of one.
            calendar.add(Calendar.YEAR, 50);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296757) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group12Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            group12Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier3.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier3));
            selectedTier = 2;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296756) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group12Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group12Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier4.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier4));
            selectedTier = 3;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 50);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296755) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group20Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            group20Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier5.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier5));
            selectedTier = 4;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296754) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group20Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group20Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier6.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier6));
            selectedTier = 5;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 50);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296745) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group50Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            group50Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier7.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier7));
            selectedTier = 6;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296744) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group50Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group50Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier8.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier8));
            selectedTier = 7;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 50);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296740) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group30Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            group30Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier9.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier9));
            selectedTier = 8;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296739) {
            businessType = getIntent().getStringExtra("businessType");
            businessMimeType = getIntent().getStringExtra("businessMimeType");
            group30Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group30Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier10.intValue() * 4 / 5)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier10));
            selectedTier = 9;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 50);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296743) {
            businessType = getIntent().getStringExtra("businessType");
            // The default option forces businessMimeType to "90" and resets all ten group
            // containers. It charges the 48% rate, for example 9900*48/100 = 4752, or the full
            // 9900 after the countdown.
            businessMimeType = "90";
            group11Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group11Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group12Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group12Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group20Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group20Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group50Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group50Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group30Option1Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            group30Option2Bg.setBackground(ResourceUtils.getDrawable(context, 2131230901));
            defaultOptionBg.setBackground(ResourceUtils.getDrawable(context, 2131230900));
            orderMoney = Integer.parseInt(String.valueOf((PriceConfig.priceTier11.intValue() * 48 / 100)));
            if (noDiscount == true) orderMoney = Integer.parseInt(String.valueOf(PriceConfig.priceTier11));
            selectedTier = 10;
            payButton.setText(getString(2131820706, orderMoney / 100));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            orderExpireTime = simpleDateFormat.format(calendar.getTime());
        } else if (view.getId() == 2131296618) {
            // Route taps check only the matching box and set payType. They do not touch the price
            // or the order number.
            wechatAppCheck.setChecked(true);
            alipayAppCheck.setChecked(false);
            wechatScanCheck.setChecked(false);
            alipayScanCheck.setChecked(false);
            payType = 0;
        } else if (view.getId() == 2131296615) {
            wechatAppCheck.setChecked(false);
            alipayAppCheck.setChecked(true);
            wechatScanCheck.setChecked(false);
            alipayScanCheck.setChecked(false);
            payType = 1;
        } else if (view.getId() == 2131296617) {
            wechatAppCheck.setChecked(false);
            alipayAppCheck.setChecked(false);
            wechatScanCheck.setChecked(true);
            alipayScanCheck.setChecked(false);
            payType = 2;
        } else if (view.getId() == 2131296616) {
            wechatAppCheck.setChecked(false);
            alipayAppCheck.setChecked(false);
            wechatScanCheck.setChecked(false);
            alipayScanCheck.setChecked(true);
            payType = 3;
        } else if (view.getId() == 2131296376) {
            try {
                // With no network, a toast is shown and no order or payment is started.
                boolean isConnected = NetworkUtil.isNetworkAvailable(context);
                if (!isConnected) {
                    ToastUtils.showToast(context, getString(2131820830));
                    return;
                }
                // On ROMs named "VIVO", a false "loginname_key10" flag opens the login page
                // instead of paying. The user must tap pay again after logging in.
                if (deviceBrand.equals("VIVO")) {
                    boolean isLogined = KvStoreFacade.getBoolean("loginname_key10");
                    if (isLogined == false) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.setClass(context, ImageUserLoginActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        return;
                    }
                }

                // The loading dialog appears before any network work. In the code here it is
                // closed by the 2814 event.
                showLoadingDialog();
                // Each tap makes a new order number. submitOrder reads the fields on its own
                // thread, and the payment call below runs without waiting for it to finish.
                orderNo = "10" + System.currentTimeMillis();
                submitOrder();

                if (payType == 0) {
                    // The in-app WeChat route starts no poller, so cancelFlag is 1 from the start.
                    // The amount is sent whole in hundredths, with trade type "APP".
                    cancelFlag = 1;
                    String outTradeNo = orderNo;
                    String bizContent = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType, orderMoney, orderExpireTime, mediaList.size());
                    String subject = AppInfoUtils.getAppLabel(context);
                    int totalFee = orderMoney;
                    PayApi.wechatAppPay(wxApi, bizContent, outTradeNo, "APP", subject, totalFee);
                } else if (payType == 1) {
                    // The in-app Alipay route also starts no poller. The amount is cut to whole
                    // units by integer division, so 2392 becomes 23.
                    cancelFlag = 1;
                    String outTradeNo = orderNo;
                    String bizContent = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType, orderMoney, orderExpireTime, mediaList.size());
                    String subject = AppInfoUtils.getAppLabel(context);
                    Integer totalAmount = orderMoney / 100;
                    PayApi.alipayAppPay(ImagePaymentActivity.this, bizContent, outTradeNo, subject, totalAmount);
                } else if (payType == 2) {
                    // The WeChat scan route uses trade type "NATIVE". It clears cancelFlag before
                    // starting pollWechatOrder, which otherwise would return at its first check.
                    cancelFlag = 0;
                    String outTradeNo = orderNo;
                    String bizContent = PayApi.buildPayJson(outTradeNo, businessType, businessMimeType, payType, orderMoney, orderExpireTime, mediaList.size());
                    String subject = AppInfoUtils.getAppLabel(context);
                    int totalFee = orderMoney;
                    PayApi.wechatAppPay(wxApi, bizContent, outTradeNo, "NATIVE", subject, totalFee);
                    pollWechatOrder();
                } else if (payType == 3) {
                    cancelFlag = 0;
                    // For the Alipay scan route, the business content carries only the payType.
                    // orderMoney/100 is sent, then pollAlipayOrder watches the order.
                    String outTradeNo = orderNo;
                    String bizContent = "{\"payType\":\"" + 3 + "\"}";
                    String subject = AppInfoUtils.getAppLabel(context);
                    Integer totalAmount = orderMoney / 100;
                    PayApi.alipayScannerPay(bizContent, outTradeNo, subject, totalAmount);
                    pollAlipayOrder();
                }
            } catch (Exception e) {
                // An exception here is only printed. Anything already started, such as the loading
                // dialog or submitOrder, keeps running.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a dialog whose confirm button dismisses it and closes the page. The window attributes
     * are applied after show, so they replace the constructor's 600 width with 80% of the screen
     * width: a 1080 px screen gives 864 px. Any failure is swallowed and no dialog appears.
     */
    public final void showErrorDialog() {
        try {
            View errorView = getLayoutInflater().inflate(2131492995, null);
            errorDialog = new CustomDialog(this, 600, WindowManager.LayoutParams.WRAP_CONTENT, errorView, 2131886610);
            errorConfirmButton = (Button) errorDialog.findViewById(2131296359);
            errorConfirmButton.setTextColor(ResourceUtils.getColor(context, 2131099814));
            errorConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        errorDialog.dismiss();
                        closePage();
                    } catch (Exception e) {
                    }
                }
            });
            errorDialog.show();

            getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = errorDialog.getWindow().getAttributes();
            lp.width = (int) (ScreenUtil.getScreenWidth(appContext) * 0.8);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            errorDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    public final void showLoadingDialog() {
        // This method has no try block of its own; in the shown code it is called from inside the
        // pay tap's try. Each call creates a new dialog and replaces the field, so
        // dismissLoadingDialog reaches only the latest one.
        View loadingView = getLayoutInflater().inflate(2131493007, null);
        loadingDialog = new CustomDialog(this, 600, 600, loadingView, 2131886610);
        loadingDialog.show();

        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        // Resized after show to 80% by 30% of the screen width: a 1080 px screen gives 864 by 324
        // px.
        lp.width = (int) (ScreenUtil.getScreenWidth(appContext) * 0.8);
        lp.height = (int) (ScreenUtil.getScreenWidth(appContext) * 0.3);
        loadingDialog.getWindow().setAttributes(lp);
    }

    /**
     * Encodes codeUrl with CodeUtils into a square bitmap 60% of the screen width, 648 px on a
     * 1080 px screen. It shows the bitmap in a dialog resized after show to an 80% square, 864 px.
     * Any failure is swallowed and no dialog appears.
     */
    public final void showQrCodeDialog(String codeUrl) {
        try {
            Log.i("codeurl:", "进入qrCodeDialog");
            getWindowManager().getDefaultDisplay();
            View layout = getLayoutInflater().inflate(2131493012, null);
            qrDialog = new CustomDialog(this, 700, 750, layout, 2131886610);
            qrImage = (ImageView) qrDialog.findViewById(2131296521);
            qrTitle = (TextView) qrDialog.findViewById(2131296962);
            qrTitle.setText(2131820877);

            Log.i("codeurl:", "createImage执行前");
            Bitmap mBitmap = CodeUtils.createImage(codeUrl, (int) (ScreenUtil.getScreenWidth(appContext) * 0.6), (int) (ScreenUtil.getScreenWidth(appContext) * 0.6), null);
            Log.i("codeurl:", "createImage执行后");
            qrImage.setImageBitmap(mBitmap);

            // Closing the QR dialog by any means sets cancelFlag, so a running scan poller stops
            // at its next check.
            qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        if (qrDialog != null) {
                            cancelFlag = 1;
                            qrDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            qrDialog.show();

            WindowManager.LayoutParams lp = qrDialog.getWindow().getAttributes();
            lp.width = (int) (ScreenUtil.getScreenWidth(appContext) * 0.8);
            lp.height = (int) (ScreenUtil.getScreenWidth(appContext) * 0.8);
            qrDialog.getWindow().setAttributes(lp);
            Log.i("codeurl:", "出qrCodeDialog");
        } catch (Exception e) {
        }
    }

    /**
     * Activity-level dismiss listener, since the class implements OnDismissListener. It runs the
     * base class's onDialogDismiss hook, then raises the stop signal for the pollers.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDialogDismiss();
        cancelFlag = 1;
    }

    /**
     * Runs one order query on a single-thread executor. Calling shutdown right after submit lets
     * the queued task finish before the thread ends.
     */
    public void checkAlipayOrder() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String orderState = PayApi.queryAlipayOrder(orderNo);
                        // TRADE_FINISHED or TRADE_SUCCESS counts as paid. Any other state opens
                        // the failure page, and a null state throws in equals and is only printed.
                        if (orderState.equals("TRADE_FINISHED") || orderState.equals("TRADE_SUCCESS")) {
                            String orderNumber = orderNo;
                            OrderUtils.hasOrder(orderNumber);
                            // On success, the files are copied on their own thread, and the
                            // success page receives the mime type and the amount in hundredths.
                            copyPaidFiles();

                            Bundle bundle = new Bundle();
                            bundle.putString("businessMimeType", businessMimeType);
                            bundle.putInt("businessOrderMoney", orderMoney);
                            Intent intent = new Intent();
                            intent.setClass(appContext, RepairPaymentSuccessActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } else {
                            // The failure page gets an empty bundle; no order details are passed
                            // to it.
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(appContext, RepairPaymentFailureActivity.class);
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
     * Polls the Alipay order every 2 seconds, up to 450 queries: about 900 seconds, or 15 minutes,
     * plus the time each query takes. It stops on success, when cancelFlag is 1, on an exception,
     * or when the count runs out, in which case no page is opened.
     */
    public void pollAlipayOrder() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        while (pollCount < 450) {
                            String orderState = PayApi.queryAlipayOrder(orderNo);
                            if (orderState.equals("TRADE_FINISHED") || orderState.equals("TRADE_SUCCESS")) {
                                String orderNumber = orderNo;
                                OrderUtils.hasOrder(orderNumber);
                                copyPaidFiles();

                                Bundle bundle = new Bundle();
                                bundle.putString("businessMimeType", businessMimeType);
                                bundle.putInt("businessOrderMoney", orderMoney);
                                Intent intent = new Intent();
                                intent.setClass(appContext, RepairPaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);

                                return;
                            }
                            // The stop flag is tested after the state check, so a payment that has
                            // already completed is still handled once before the loop returns.
                            if (cancelFlag == 1) return;
                            pollCount++;
                            SystemClock.sleep(2 * 1000);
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
     * Polls the WeChat order every 1.5 seconds, up to 800 queries: about 1200 seconds, or 20
     * minutes, plus the time each query takes. The same stop conditions apply as for the Alipay
     * poller.
     */
    public void pollWechatOrder() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    pollCount = 0;
                    try {
                        while (pollCount < 800) {
                            String result = PayApi.queryWechatOrder(wxApi, orderNo);
                            // Only the exact string "SUCCESS" counts as paid; any other result
                            // keeps polling.
                            if (result.equals("SUCCESS")) {
                                paidFlag = 1;
                                String orderNumber = orderNo;
                                OrderUtils.hasOrder(orderNumber);
                                copyPaidFiles();

                                Bundle bundle = new Bundle();
                                bundle.putString("businessMimeType", businessMimeType);
                                bundle.putInt("businessOrderMoney", orderMoney);
                                Intent intent = new Intent();
                                intent.setClass(appContext, RepairPaymentSuccessActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);

                                // Dismissing the QR dialog fires its listener, which also sets
                                // cancelFlag to 1.
                                qrDialog.dismiss();

                                return;
                            }
                            if (cancelFlag == 1) return;
                            pollCount++;
                            SystemClock.sleep(3 * 500);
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
     * Records the order through OrderUtils on its own thread. The task reads the fields when it
     * runs, not when submitOrder is called, and a failure is only printed; it does not stop the
     * payment that the pay tap starts next.
     */
    public void submitOrder() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        OrderUtils.submitOrder(appContext, orderNo, businessType, businessMimeType, payType, orderMoney, orderExpireTime, mediaList.size());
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

    /** Once the order is paid: the chosen files go into the folder the order hub lists for the category opened. */
    public void copyPaidFiles() {
        // Runs on a single-thread executor that is shut down right after the task is queued, so
        // each call copies independently of the others.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sorts by byte size in ascending order: sizes 5, 2 and 9 become 2, 5 and
                        // 9. Collections.sort is stable, so files of equal size keep their order.
                        // An empty or null list skips the sort.
                        if (mediaList != null && mediaList.size() > 0) {
                            Collections.sort(mediaList, new Comparator<LocalMedia>() {
                                @Override
                                public int compare(LocalMedia o1, LocalMedia o2) {
                                    if (o1.getByteSize() > o2.getByteSize()) {
                                        return 1;
                                    } else if (o1.getByteSize() == o2.getByteSize()) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                        }

                        // The folder comes from the intent extras, not the fields, so the "90"
                        // override on businessMimeType does not redirect the copy.
                        String sourceFileDir = FileUtils.resolveMediaDirectory(context, getIntent().getStringExtra("businessType"), getIntent().getStringExtra("businessMimeType"));
                        MediaExporter.copyToFolder(context, mediaList, sourceFileDir);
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

    public void dismissLoadingDialog() {
        try {
            // Does nothing when no loading dialog was created or it is already closed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 30-minute discount countdown; when it ends the full prices apply.
    public void startCountDown() {
        try {
            // Pads each part to two digits, so 5 becomes "05".
            final DecimalFormat decimalFormat = new DecimalFormat("00");
            // Counts down 1800000 ms and ticks once every 1000 ms.
            countDownTimer = new CountDownTimer(1800000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks that arrive while the activity is finishing leave the label as it is.
                    if (!isFinishing()) {
                        // Worked tick: 1799000 ms left gives 1799 s, hours 0, minutes 29 and
                        // seconds 59, shown as "00", "29" and "59". With at most 1800 s, the %
                        // 86400 step leaves the value unchanged.
                        long timeTemp = millisUntilFinished / 1000;
                        long seconds = timeTemp % 86400;
                        long hours = seconds / 3600;
                        long minutes = (seconds % 3600) / 60;
                        long leftSeconds = (seconds % 3600) % 60;
                        String hourStr = decimalFormat.format(hours);
                        String minuteStr = decimalFormat.format(minutes);
                        String secondStr = decimalFormat.format(leftSeconds);
                        countdownText.setText(getString(2131820714, hourStr, minuteStr, secondStr));
                    }
                }

                @Override
                public void onFinish() {
                    // Setting noDiscount makes later tier taps charge full price. The discounted
                    // labels are rewritten to the full amount in whole units, while the
                    // struck-through originals stay as they are.
                    noDiscount = true;
                    tier1Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier1.intValue() / 100)));
                    tier2Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier2.intValue() / 100)));
                    tier3Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier3.intValue() / 100)));
                    tier4Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier4.intValue() / 100)));
                    tier5Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier5.intValue() / 100)));
                    tier6Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier6.intValue() / 100)));
                    tier7Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier7.intValue() / 100)));
                    tier8Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier8.intValue() / 100)));
                    tier9Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier9.intValue() / 100)));
                    tier10Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier10.intValue() / 100)));
                    tier11Price.setText(getString(2131821002, String.valueOf(PriceConfig.priceTier11.intValue() / 100)));

                    // Reprices whichever tier is selected: with selectedTier 10 and priceTier11 at
                    // 9900, orderMoney goes from 4752 to 9900 and the button from 47 to 99. A
                    // selectedTier outside 0 to 10 leaves orderMoney unchanged.
                    if (selectedTier == 0) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier1)));
                    } else if (selectedTier == 1) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier2)));
                    } else if (selectedTier == 2) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier3)));
                    } else if (selectedTier == 3) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier4)));
                    } else if (selectedTier == 4) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier5)));
                    } else if (selectedTier == 5) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier6)));
                    } else if (selectedTier == 6) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier7)));
                    } else if (selectedTier == 7) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier8)));
                    } else if (selectedTier == 8) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier9)));
                    } else if (selectedTier == 9) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier10)));
                    } else if (selectedTier == 10) {
                        orderMoney = Integer.valueOf(Integer.parseInt(String.valueOf(PriceConfig.priceTier11)));
                    }
                    payButton.setText(getString(2131820706, orderMoney / 100));
                }
            }.start();
        } catch (Exception e) {
            // A failure to create or start the timer is only printed, and the discounted prices
            // then stay in effect.
            e.printStackTrace();
        }
    }
}
