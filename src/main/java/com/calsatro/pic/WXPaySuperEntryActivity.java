/*
 * Shows the result of a WeChat payment and exports the user's selected media once the order is
 * confirmed. onCreate builds the result screen, registers with the event bus and hands the
 * launching intent to the WeChat API, which calls back into onResp. onResp turns the SDK error
 * code into a bus event or, for any other code, reads the order number from the response's
 * extension data and starts queryPayStatus. The background query posts its outcome as another
 * event, and eventBus applies it on the main thread by switching panels and exporting media. The
 * navigation buttons post event 2822 before leaving.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.PriceConfig;
import app.util.ClickGuard;
import app.util.MediaExporter;
import app.util.OrderUtils;
import app.util.PayApi;
import app.util.PermissionNames;
import app.util.ToastUtils;
import app.wechat.ids.WeChatAppIds;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renbetia.pic.ImageOrderActivity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WXPaySuperEntryActivity extends RepairBaseActivity implements IWXAPIEventHandler {

    /**
     * Title text starts as the WeChat-pay title and is replaced with a success or failure title by
     * eventBus.
     */
    public TextView titleText;
    public Animation animation = null;
    public ImageView imageIcon;
    public Button btnPictures;
    public Button btnBack;
    public Button btnHome;

    public LinearLayout layoutSuccess;
    public LinearLayout layoutProgress;
    public LinearLayout layoutPending;
    public LinearLayout layoutFailure;
    public TextView linkText;
    public TextView countText;

    public Button btnImageMain;
    public Button btnImageOrder;
    //---------------------------------------------------------------

    public int lastErrCode = 0;
    /**
     * Created in onCreate; onNewIntent and the background query in queryPayStatus both rely on it
     * being set.
     */
    public IWXAPI wxApi;
    /**
     * Parsed from the pay response's extension data in onResp, where the keys "No", "sumFee" and
     * "mType" are read.
     */
    public Map payExtras;
    /**
     * Written in onResp just before queryPayStatus and read by the worker thread; if the "No" key
     * is absent the concatenation stores the text "null".
     */
    public String outTradeNo;

    //---------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        // Only codes 2812, 2813 and 2821 are handled; any other code, including the 2822 this
        // class posts itself, is ignored.
        switch (event.what) {
            // Posted only from queryPayStatus when the order status is SUCCESS.
            case 2812: {
                layoutProgress.setVisibility(View.GONE);
                layoutPending.setVisibility(View.GONE);
                layoutSuccess.setVisibility(View.VISIBLE);
                layoutFailure.setVisibility(View.GONE);
                titleText.setText(getString(R.string.activity_title_wrapper, getString(R.string.pay_result_success)));
                try {
                    // The cached id chooses the export: "11" exports images, "20" exports videos,
                    // anything else exports images with a different label. A null id makes the
                    // string switch throw, and the empty catch swallows it, so nothing is
                    // exported.
                    String bpTypeId = PermissionNames.getCachedId();
                    switch (bpTypeId) {
                        case "11": {
                            // The label gets the number of selected items as text; with 3 items
                            // selected the first argument is "3".
                            String ref = getString(R.string.exported_photos_count, String.valueOf(PriceConfig.selectedMedia.size()), "Images");
                            countText.setText(ref);
                            MediaExporter.exportImages(context, PriceConfig.selectedMedia);
                        }
                        break;
                        case "20": {
                            String ref = getString(R.string.exported_videos_count, String.valueOf(PriceConfig.selectedMedia.size()), "_Videos");
                            countText.setText(ref);
                            MediaExporter.exportVideos(context, PriceConfig.selectedMedia);
                        }
                        break;
                        default: {
                            countText.setText(getString(R.string.failmsg_nophoto));
                            MediaExporter.exportImages(context, PriceConfig.selectedMedia);
                        }
                        break;
                    }
                } catch (Exception ignore) {

                }


            }
            break;
            // Posted for an SDK error code of -1, for any order status other than SUCCESS, and for
            // any exception while parsing the response or querying the order.
            case 2813: {
                layoutProgress.setVisibility(View.GONE);
                layoutPending.setVisibility(View.GONE);
                layoutSuccess.setVisibility(View.GONE);
                layoutFailure.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.activity_title_wrapper, getString(R.string.pay_result_failure)));
                closeActivity();
                ToastUtils.showToast(context, getString(R.string.failmsg_wechat_payerror));
            }
            break;
            // Posted when the user cancels (error code -2); handled exactly like 2813.
            case 2821: {
                layoutProgress.setVisibility(View.GONE);
                layoutPending.setVisibility(View.GONE);
                layoutSuccess.setVisibility(View.GONE);
                layoutFailure.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.activity_title_wrapper, getString(R.string.pay_result_failure)));
                closeActivity();
                ToastUtils.showToast(context, getString(R.string.failmsg_wechat_payerror));
            }
            break;
        }
    }

    /**
     * Runs the order lookup on a single worker thread and reports the result only through the
     * event bus. Only SUCCESS leads to event 2812; every other status, an unknown string or an
     * exception leads to 2813.
     */
    public void queryPayStatus() {
        // 在后台线程查询订单状态，结果通过事件总线发回
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    try {

                        // A null status would make the string switch throw; the catch below turns
                        // that into 2813.
                        String wchatTtransStatus = PayApi.queryWechatOrder(wxApi, outTradeNo);
                        Log.i("TradeStatus:", wchatTtransStatus + "  " + outTradeNo);

                        // Stays -1 for unrecognised strings. The values 1 to 6 are only ever
                        // compared with 0, so "USERPAYING" gives 5 and still posts the failure
                        // event.
                        int tradeState = -1;
                        switch (wchatTtransStatus) {
                            case "SUCCESS":
                                tradeState = 0;
                                break;
                            case "REFUND":
                                tradeState = 1;
                                break;
                            case "NOTPAY":
                                tradeState = 2;
                                break;
                            case "CLOSED":
                                tradeState = 3;
                                break;
                            case "REVOKED":
                                tradeState = 4;
                                break;
                            case "USERPAYING":
                                tradeState = 5;
                                break;
                            case "PAYERROR":
                                tradeState = 6;
                                break;
                            default:
                                break;
                        }

                        if (tradeState == 0) {
                            // Called with the order number before success is posted; its return
                            // value is not used.
                            OrderUtils.hasOrder(outTradeNo);
                            // Posted from the worker thread; the subscriber's MAIN thread mode
                            // brings the handling back to the UI thread.
                            EventEntity entity = new EventEntity(2812, null, false);
                            EventBus.getDefault().post(entity);
                        } else {
                            EventEntity entity = new EventEntity(2813, null, false);
                            EventBus.getDefault().post(entity);
                        }
                    } catch (Exception e) {
                        EventEntity msg = new EventEntity(2813, null, false);
                        EventBus.getDefault().post(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // shutdown lets the task already submitted run to completion and then lets the thread end;
        // it does not interrupt the task.
        executor.shutdown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check prevents registering the same instance twice if onCreate runs again on a
        // recreated activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Every findViewById below depends on this layout having been inflated first.
        setContentView(R.layout.wpay_entry_activity);
        titleText = (TextView) findViewById(R.id.tex_title);
        titleText.setText(getString(R.string.activity_title_wrapper, getString(R.string.text_wx_pay)));
        imageIcon = (ImageView) findViewById(R.id.icon);
        imageIcon.setVisibility(View.INVISIBLE);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(2131296749);

        layoutSuccess = (LinearLayout) findViewById(R.id.success_layout);
        layoutFailure = (LinearLayout) findViewById(R.id.error_layout);
        btnPictures = (Button) findViewById(R.id.btn_pictures);
        countText = (TextView) findViewById(R.id.tex_count);

        // Posts 2822, opens PictureMainActivity on tab 1 and closes this screen. ClickGuard drops
        // taps that come too quickly after the previous one.
        btnPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick()) {
                    EventEntity eventEntity = new EventEntity(2822, "", "");
                    EventBus.getDefault().post(eventEntity);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_id", 1);
                    Intent intent = new Intent();
                    intent.setClass(context, PictureMainActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    closeActivity();
                }

            }
        });

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick()) {
                    closeActivity();
                }
            }
        });

        linkText = (TextView) findViewById(R.id.tex_link);
        // Same destination and tab as the pictures button, but 2822 is posted after the activity
        // is started.
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_id", 1);
                    Intent intent = new Intent();
                    intent.setClass(context, PictureMainActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    EventEntity eventEntity = new EventEntity(2822, "", "");
                    EventBus.getDefault().post(eventEntity);
                    closeActivity();
                }
            }
        });
        // setFlags replaces the paint's whole flag set with only the underline flag.
        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        layoutPending = (LinearLayout) findViewById(R.id.pending_layout);
        layoutProgress = (LinearLayout) findViewById(R.id.process_layout);
        btnHome = (Button) findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick()) {
                    closeActivity();
                }
            }
        });

        // Unlike the pictures button, this one passes an empty bundle, so no tab_id reaches
        // PictureMainActivity.
        btnImageMain = (Button) findViewById(R.id.btn_photo_main);
        btnImageMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(context, PictureMainActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    EventEntity eventEntity = new EventEntity(2822, "", "");
                    EventBus.getDefault().post(eventEntity);
                    closeActivity();
                }
            }
        });

        // Opens ImageOrderActivity instead of the picture screen, with the same event and close
        // sequence.
        btnImageOrder = (Button) findViewById(R.id.btn_photo_order);
        btnImageOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickGuard.isFastClick()) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(context, ImageOrderActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    EventEntity eventEntity = new EventEntity(2822, "", "");
                    EventBus.getDefault().post(eventEntity);
                    closeActivity();
                }
            }
        });


        TextView txtpaySettings = (TextView) findViewById(R.id.txtpaySettings);
        TextView txtpaySettingsTips = (TextView) findViewById(R.id.txtpaySettingsTips);
        TextView txtpaySettingsButton = (TextView) findViewById(R.id.txtpaySettingsButton);
        TextView txtpaySettingsCancel = (TextView) findViewById(R.id.txtpaySettingsCancel);


        // The same app id, index 10 in WeChatAppIds, is used both to create the API and to
        // register the app.
        wxApi = WXAPIFactory.createWXAPI(this,
                WeChatAppIds.getAppId(10));
        wxApi.registerApp(WeChatAppIds.getAppId(10));
        // Runs last, so every view and the API are ready before the SDK dispatches the intent to
        // onResp, whose events touch the layouts.
        wxApi.handleIntent(getIntent(), this);

    }

    /**
     * The empty body without a super call makes the back key do nothing; only the on-screen
     * buttons leave this screen.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters to match the registration in onCreate, so the bus stops delivering events to
        // this destroyed instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback before it is handed to the
        // SDK.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXPaySuperEntryActivity", "errCode = " + resp.errCode);

        try {
            // Responses of any type other than pay are ignored without posting an event.
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                lastErrCode = resp.errCode;
                // -1 maps to 2813 and -2 maps to 2821; every other code, including 0, takes the
                // verification path and is confirmed by querying the order.
                if (resp.errCode == -1) {//错误
                    EventEntity eventEntity = new EventEntity(2813, null, false);
                    EventBus.getDefault().post(eventEntity);
                } else if (resp.errCode == -2) {//用户取消
                    EventEntity eventEntity = new EventEntity(2821, null, false);
                    EventBus.getDefault().post(eventEntity);
                } else {//成功
                    int price = 0;
                    String mType = "";
                    String tmpstr = resp.toString();
                    Bundle bundle = new Bundle();
                    resp.toBundle(bundle);
                    // A failure anywhere from here on, such as extension data that is missing or
                    // is not a JSON object, ends in the catch, which posts 2813.
                    payExtras = (Map) JSON.parse(bundle.getString("_wxapi_payresp_extdata", ""));
                    outTradeNo = "" + payExtras.get("No");
                    // sumFee must be an integer string, for example "100" gives 100; any other
                    // text throws NumberFormatException and leads to 2813.
                    price = Integer.parseInt("" + payExtras.get("sumFee"));
                    mType = "" + payExtras.get("mType");
                    // Relies on outTradeNo having just been set above.
                    queryPayStatus();
                }
            }
        } catch (Exception e) {
            // A failure while parsing the response is reported the same way as a failed payment.
            EventEntity msg = new EventEntity(2813, null, false);
            EventBus.getDefault().post(msg);
            e.printStackTrace();
        }

    }
}
