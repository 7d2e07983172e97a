/*
 * Shows a payment-success page and fills a summary line from the cached id and the size of
 * PriceConfig.selectedMedia. It then sends the user on to another screen. onCreate registers with
 * the event bus and builds the views through initViews; onDestroy unregisters and cancels any
 * animation. Back presses do nothing and the title back arrow is hidden, so the page is left
 * through its two buttons. Check-VIP opens PictureMainActivity with tab_id 1, check-out opens
 * ImageOrderActivity, and each posts event 2822 and calls closePage.
 */
package com.calsatro.pic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.PriceConfig;
import app.util.ClickGuard;
import app.util.PermissionNames;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.renbetia.pic.ImageOrderActivity;

public class RepairPaymentSuccessActivity extends RepairBaseActivity implements View.OnClickListener {

    public ImageView backImage;
    public Animation animation = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps registration to once per instance; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            // The layout must be inflated before initViews, which looks up every view by id.
            // Exceptions from either call are printed and onCreate still completes.
            setContentView(2131493008);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives EventEntity posts on the main thread and ignores them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.animation != null) {
            this.animation.cancel();
            this.animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Overridden without calling super, so the system back action neither finishes nor closes this
     * page.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();
        // The back arrow is hidden in initViews; a click on it returns at once.
        if (view_id == R.id.layout_title_leftIv) {
            return;
        }
        if (view_id == R.id.picture_payment_success_btnCheckVip) {
            // In this branch event 2822 is posted before PictureMainActivity starts. The check-out
            // branch starts its activity first and posts afterward.
            if (!ClickGuard.isFastClick()) {
                EventEntity eventEntity = new EventEntity(2822, "", "");
                EventBus.getDefault().post(eventEntity);
                Bundle bundle = new Bundle();
                bundle.putInt("tab_id", 1);
                Intent intent = new Intent();
                intent.setClass(this.context, PictureMainActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                closePage();
                return;
            }
            // A click that ClickGuard.isFastClick() flags returns here without acting.
            return;
        }
        if (view_id == R.id.video_payment_success_btnCheckOut) {
            if (!ClickGuard.isFastClick()) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(this.context, ImageOrderActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                EventEntity eventEntity = new EventEntity(2822, "", "");
                EventBus.getDefault().post(eventEntity);
                closePage();
            }
        }
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {
        // Concatenating with an empty string turns a missing extra into the text "null" rather
        // than a null reference.
        String picture_businessMimeType = "" + getIntent().getStringExtra("businessMimeType");
        // Defaults to 0 when the extra is absent.
        int businessOrderMoney = getIntent().getIntExtra("businessOrderMoney", 0);
        this.backImage = (ImageView) findViewById(R.id.layout_title_leftIv);
        this.backImage.setVisibility(View.INVISIBLE);
        this.typeText = (TextView) findViewById(R.id.picture_payment_success_tvType);
        this.titleText = (TextView) findViewById(R.id.layout_title_content);
        this.titleText.setText(getString(R.string.use_center_sub_title, new Object[]{getString(R.string.use_center_sub_pay_Successful)}));
        this.checkVipButton = (Button) findViewById(R.id.picture_payment_success_btnCheckVip);
        this.checkVipButton.setOnClickListener(this);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        this.picturePayLayout = (LinearLayout) findViewById(R.id.picture_payment_success);
        this.videoPayLayout = (LinearLayout) findViewById(R.id.video_payment_success);
        this.checkOutButton = (Button) findViewById(R.id.video_payment_success_btnCheckOut);
        this.checkOutButton.setOnClickListener(this);

        TextView dateText = (TextView) findViewById(R.id.video_payment_success_tvDate);
        TextView sizeText = (TextView) findViewById(R.id.video_payment_success_tvSize);
        TextView resolutionText = (TextView) findViewById(R.id.video_payment_success_tvResolution);
        TextView videoCreatePaySuccessTvVip = (TextView) findViewById(R.id.video_payment_success_tvVip);

        // Only the picture success panel is shown, whatever the media type; the video panel is
        // removed with GONE.
        this.videoPayLayout.setVisibility(View.GONE);
        this.picturePayLayout.setVisibility(View.VISIBLE);
        this.titleText.setText(getString(R.string.use_center_sub_title, new Object[]{getString(R.string.use_center_sub_pay_Successful)}));

        try {
            // The cached id chooses the summary text. Ids 11 and 12 format
            // use_center_Successful_picture with the item count and "Images". Id 20 uses another
            // string resource with the count and "_Videos". Any other id shows
            // payment_success_message. For example, id 12 with three items in
            // PriceConfig.selectedMedia passes "3" and "Images".
            String history_ex = PermissionNames.getCachedId();
            String totalM;
            // A switch on a null String throws NullPointerException. That exception, like a null
            // selectedMedia, is caught below, and typeText then keeps its layout text.
            switch (history_ex) {
                case "11":
                case "12":
                    totalM = getString(R.string.use_center_Successful_picture, new Object[]{String.valueOf(PriceConfig.selectedMedia.size()), "Images"});
                    this.typeText.setText(totalM);
                    break;
                case "20":
                    totalM = getString(2131820926, new Object[]{String.valueOf(PriceConfig.selectedMedia.size()), "_Videos"});
                    this.typeText.setText(totalM);
                    break;
                default:
                    this.typeText.setText(getString(R.string.payment_success_message));
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * A message with what 0 shows loading and 1 hides it; other values are ignored. The handler is
     * bound to the looper of the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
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
                default:
                    break;
            }
        }
    };
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        public void run() {
        }
    };
    /**
     * Filled in by initViews; each stays null if onCreate's try block fails before reaching its
     * lookup.
     */
    public TextView titleText;
    public Button checkVipButton;
    public Button checkOutButton;
    public LinearLayout picturePayLayout;
    public LinearLayout videoPayLayout;
    public TextView typeText;
}
