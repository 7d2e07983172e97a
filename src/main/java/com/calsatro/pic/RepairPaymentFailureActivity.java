/*
 * Shows a payment-failure page with the title back arrow hidden and only the picture payment panel
 * visible, and turns its buttons into navigation. onCreate registers with the event bus, then
 * inflates the layout and wires the views through initViews; onDestroy unregisters and cancels any
 * animation. onClick routes by view id. The create and export-photos buttons only call closePage.
 * The check-VIP link and the export-videos button start PictureMainActivity, post event 2822 and
 * then call closePage. The layout must be set before initViews runs, because every findViewById
 * there reads from it.
 */
package com.calsatro.pic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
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

import app.util.ClickGuard;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;

public class RepairPaymentFailureActivity extends RepairBaseActivity implements View.OnClickListener {

    public ImageView backImage;
    /**
     * Cancelled and cleared in onDestroy when it is non-null.
     */
    public Animation animation = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking first means this instance is registered at most once. The matching unregister
        // is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A failure in setContentView or initViews is printed, not rethrown, so onCreate still
        // returns and the page stays open with whatever views were wired before the failure.
        try {
            setContentView(2131493006);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives EventEntity posts on the main thread and takes no action on them.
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
        // The null check lets onDestroy run when no animation was ever set. Nulling the field
        // after cancel drops the reference.
        if (this.animation != null) {
            this.animation.cancel();
            this.animation = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();
        // A click on the title back arrow falls through every branch with no action. initViews
        // also makes that arrow invisible.
        if (view_id != R.id.layout_title_leftIv) {
            if (view_id == R.id.picture_payment_btnCreate) {
                // Acts only when ClickGuard.isFastClick() returns false, so a click it flags does
                // nothing.
                if (!ClickGuard.isFastClick()) {
                    closePage();
                }
            } else if (view_id == R.id.tv_checkvip) {
                if (!ClickGuard.isFastClick()) {
                    // The bundle carries tab_id = 1 into PictureMainActivity. The export-videos
                    // branch below sends an empty bundle instead.
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_id", 1);
                    Intent intent = new Intent();
                    intent.setClass(this.context, PictureMainActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    // Event 2822 is posted with two empty string arguments after the new activity
                    // is started and before closePage.
                    EventEntity eventEntity = new EventEntity(2822, "", "");
                    EventBus.getDefault().post(eventEntity);
                    closePage();
                }
            } else if (view_id == R.id.picture_payment_btnExportPhotos) {
                if (!ClickGuard.isFastClick()) {
                    closePage();
                }
            } else if (view_id == R.id.video_payment_btnExportVideos && !ClickGuard.isFastClick()) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(this.context, PictureMainActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                EventEntity eventEntity = new EventEntity(2822, "", "");
                EventBus.getDefault().post(eventEntity);
                closePage();
            }
        }
    }

    /**
     * Its exceptions propagate to onCreate, which catches them. The title is use_center_sub_title
     * formatted with a second string resource. The four buttons all get this activity as their
     * click listener.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        this.backImage = (ImageView) findViewById(R.id.layout_title_leftIv);
        this.backImage.setVisibility(View.INVISIBLE);
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        this.titleText = (TextView) findViewById(R.id.layout_title_content);
        this.titleText.setText(getString(R.string.use_center_sub_title, new Object[]{getString(2131820975)}));
        this.createButton = (Button) findViewById(R.id.picture_payment_btnCreate);
        this.createButton.setOnClickListener(this);
        this.checkVipText = (TextView) findViewById(R.id.tv_checkvip);
        this.checkVipText.setOnClickListener(this);
        // setFlags replaces the paint's whole flag set with the underline flag alone; it does not
        // add to the existing flags.
        this.checkVipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.picturePayLayout = (LinearLayout) findViewById(R.id.picture_payment);
        this.videoPayLayout = (LinearLayout) findViewById(R.id.video_payment);
        this.exportPhotosButton = (Button) findViewById(R.id.picture_payment_btnExportPhotos);
        this.exportPhotosButton.setOnClickListener(this);
        this.exportVideosButton = (Button) findViewById(R.id.video_payment_btnExportVideos);
        this.exportVideosButton.setOnClickListener(this);
        // Only the picture payment panel is shown; the video panel is removed from layout with
        // GONE.
        this.videoPayLayout.setVisibility(View.GONE);
        this.picturePayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A message with what 0 shows the loading indicator and 1 hides it; other values are ignored.
     * The no-argument Handler binds to the looper of the thread that builds the activity.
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
     * View references filled in by initViews; each is null until initViews has run.
     */
    public TextView titleText;
    public Button createButton;
    public TextView checkVipText;
    public LinearLayout picturePayLayout;
    public LinearLayout videoPayLayout;
    public Button exportPhotosButton;
    public Button exportVideosButton;
}
