/*
 * Shows whether location, camera and photos access are available and lets the user open the
 * matching settings screen. initViews gives each entry one of two looks. When PermissionUtil
 * reports it available, it becomes an enabled, blue, underlined "Click for details" link;
 * otherwise it gets a "permission closed" label in another color. onClick opens settings only for
 * an available entry, using request codes 2873 for camera and 2874 for photos. On a
 * RESULT_CANCELED return, onActivityResult re-checks that one entry and redraws it the same way.
 */
package com.calsatro.pic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.util.AppInfoUtils;
import app.util.PermissionUtil;
import app.util.ResourceUtils;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;

public class RepairPermissionManageActivity extends RepairBaseActivity implements View.OnClickListener {

    public ImageView backImage;
    public Animation animation = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_CANCELED result refreshes an entry; other result codes leave the labels as
        // they were.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 2873) {
                // Uses the same two-way styling as initViews: available gives the enabled blue
                // underlined link, otherwise the closed text in a different color.
                if (PermissionUtil.isCameraAvailable(context)) {
                    this.cameraText.setText(getString(R.string.Click_for_details));
                    this.cameraText.setEnabled(true);
                    this.cameraText.setTextColor(ResourceUtils.getColor(context, R.color.Blue));
                    this.cameraText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    this.cameraText.setText(getString(R.string.permission_closed));
                    this.cameraText.setTextColor(ResourceUtils.getColor(context, 2131099799));
                }
            }
            if (requestCode == 2874) {
                // Unlike the camera branch, the photos refresh is wrapped, so an exception from
                // the check or the view update is dropped and the label keeps its previous look.
                try {
                    if (PermissionUtil.isPhotosAvailable(context)) {
                        this.photosText.setText(getString(R.string.Click_for_details));
                        this.photosText.setEnabled(true);
                        this.photosText.setTextColor(ResourceUtils.getColor(context, R.color.Blue));
                        this.photosText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    } else {
                        this.photosText.setText(getString(R.string.permission_closed));
                        this.photosText.setTextColor(ResourceUtils.getColor(context, 2131099799));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens at most once per instance and is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            // The layout must be inflated before initViews looks up views. A failure in either
            // call is printed and onCreate still returns.
            setContentView(2131492965);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        boolean cameraGranted;
        int id = view.getId();
        // The back arrow closes the page here; the payment pages hide theirs instead.
        if (id == R.id.layout_title_leftIv) {
            closePage();
        } else if (id == R.id.locationOpen) {
            // Settings open only when the feature already reports available, so a click on a
            // closed entry does nothing.
            if (PermissionUtil.isLocationAvailable()) {
                // On API 30 (Build.VERSION_CODES.R) and later this opens the location settings
                // screen; on older versions it opens the app's own settings page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PermissionUtil.openLocationSettings(context);
                } else {
                    AppInfoUtils.openAppSettings(context);
                }
            }
        } else if (id == R.id.cameraOpen) {
            cameraGranted = PermissionUtil.isCameraAvailable(context);
            if (cameraGranted) {
                // Request code 2873 routes the return to the camera branch of onActivityResult.
                PermissionUtil.openCameraSettings(this, 2873);
            }
        } else {
            try {
                // Request code 2874 routes the return to the photos branch. Exceptions from the
                // check or the launch are dropped here.
                if (id == R.id.photosOpen) {
                    if (PermissionUtil.isPhotosAvailable(context)) {
                        PermissionUtil.openPhotosSettings(this, 2874);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Its exceptions propagate to onCreate, which catches them. The title is use_center_sub_title
     * formatted with the permission-manage string. The location check takes no context, unlike the
     * camera and photos checks.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        this.backImage = (ImageView) findViewById(R.id.layout_title_leftIv);
        this.backImage.setOnClickListener(this);
        this.titleText = findViewById(R.id.layout_title_content);
        this.titleText.setText(getString(R.string.use_center_sub_title, new Object[]{getString(R.string.use_center_sub_menu_permissionManage)}));
        this.locationText = findViewById(R.id.locationOpen);
        boolean cameraGranted;
        if (PermissionUtil.isLocationAvailable()) {
            this.locationText.setText(getString(R.string.Click_for_details));
            this.locationText.setEnabled(true);
            this.locationText.setTextColor(ResourceUtils.getColor(context, R.color.Blue));
            // setFlags replaces every paint flag with the underline flag, rather than adding it to
            // those already set.
            this.locationText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            this.locationText.setText(getString(R.string.permission_closed));
            this.locationText.setTextColor(ResourceUtils.getColor(context, 2131099799));
        }
        // Each entry gets this activity as listener in either state, so onClick runs for closed
        // entries too and decides there whether to act.
        this.locationText.setOnClickListener(this);
        this.cameraText = findViewById(R.id.cameraOpen);
        cameraGranted = PermissionUtil.isCameraAvailable(context);
        if (cameraGranted) {
            this.cameraText.setText(getString(R.string.Click_for_details));
            this.cameraText.setEnabled(true);
            this.cameraText.setTextColor(ResourceUtils.getColor(context, R.color.Blue));
            this.cameraText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            this.cameraText.setText(getString(R.string.permission_closed));
            this.cameraText.setTextColor(ResourceUtils.getColor(context, 2131099799));
        }
        this.cameraText.setOnClickListener(this);
        this.photosText = findViewById(R.id.photosOpen);
        if (PermissionUtil.isPhotosAvailable(context)) {
            this.photosText.setText(getString(R.string.Click_for_details));
            this.photosText.setEnabled(true);
            this.photosText.setTextColor(ResourceUtils.getColor(context, R.color.Blue));
            this.photosText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            this.photosText.setText(getString(R.string.permission_closed));
            this.photosText.setTextColor(ResourceUtils.getColor(context, 2131099799));
        }
        this.photosText.setOnClickListener(this);
    }

    /**
     * A message with what 0 shows loading and 1 hides it; other values are ignored. The handler is
     * bound to the looper of the constructing thread.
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
     * Filled in by initViews. cameraText and photosText are redrawn again from onActivityResult.
     */
    public TextView titleText;
    public TextView locationText;
    public TextView cameraText;
    public TextView photosText;
}
