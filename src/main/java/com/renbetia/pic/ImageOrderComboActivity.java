/*
 * Shows a hub of five entry rows, each opening a detail screen with two bundle strings,
 * "businessMimeType" and "businessType". The image and alternate-image rows open the same
 * RepairOrderDetailActivity and differ only in the mime-type value; the video, file and audio rows
 * each open their own activity. onCreate registers with the event bus and onDestroy unregisters,
 * and onDestroy also empties the global MediaCache. The bus subscriber and the MediaAdapter
 * selection callbacks do nothing.
 */
package com.renbetia.pic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.media.adapter.MediaAdapter;
import app.picture.cache.MediaCache;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.util.ResourceUtils;

import com.calsatro.pic.R;
import com.calsatro.pic.RepairBaseActivity;
import com.calsatro.pic.RepairOrderDetailActivity;
import com.calsatro.pic.RepairOrderDetailAudioActivity;
import com.calsatro.pic.RepairOrderDetailFileActivity;
import com.calsatro.pic.RepairOrderDetailVideoActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.util.List;

public class ImageOrderComboActivity extends RepairBaseActivity implements OnClickListener, MediaAdapter.OnPhotoSelectChangedListener {

    /**
     * Holds this activity itself, assigned in initViews; the view lookups and the back arrow's
     * finish call go through it.
     */
    public FragmentActivity hostActivity;
    public RelativeLayout titleBar;
    public Animation animation = null;
    public ImageView backButton;
    public TextView titleText;
    public LinearLayout imageEntry, imageAltEntry, videoEntry, fileEntry, audioEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            setContentView(R.layout.activity_repair_order_comment);
            // An exception from layout or binding is printed and swallowed, leaving the rows
            // already bound working and the rest inert.
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {

        // This must be assigned before the hostActivity.findViewById calls below, or they would
        // run on a null reference.
        hostActivity = this;

        backButton = (ImageView) findViewById(R.id.back_button);

        backButton.setImageResource(R.mipmap.top_icon_left_press);

        titleText = (TextView) hostActivity.findViewById(R.id.title_text);
        titleBar = (RelativeLayout) hostActivity.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(ResourceUtils.getColor(mContext, R.color.title_bar));

        imageEntry = (LinearLayout) hostActivity.findViewById(R.id.ll_image);
        imageAltEntry = (LinearLayout) hostActivity.findViewById(R.id.ll_image_alt);
        videoEntry = (LinearLayout) hostActivity.findViewById(R.id.ll_video);
        fileEntry = (LinearLayout) hostActivity.findViewById(R.id.ll_file);
        audioEntry = (LinearLayout) hostActivity.findViewById(R.id.ll_audio);

        // The back arrow finishes the activity directly through its own listener rather than
        // through this class's onClick.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });
        titleText.setText(getString(R.string.app_full_name, getString(R.string.app_cnname)));


        // The image row passes mime type "11" and type "1". Every row starts its screen through
        // mContext with startActivity, so no result comes back here.
        imageEntry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessMimeType", "11");
                bundle.putString("businessType", "1");

                Intent intent = new Intent();
                intent.setClass(mContext, RepairOrderDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // This opens the same detail screen as the image row; only businessMimeType differs, "12"
        // instead of "11".
        imageAltEntry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessMimeType", "12");
                bundle.putString("businessType", "1");
                Intent intent = new Intent();
                intent.setClass(mContext, RepairOrderDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // The video row passes "20" and "2" and opens the video detail screen.
        videoEntry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessMimeType", "20");
                bundle.putString("businessType", "2");
                Intent intent = new Intent();
                intent.setClass(mContext, RepairOrderDetailVideoActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // The file row passes "50" and "5" and opens the file detail screen.
        fileEntry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessMimeType", "50");
                bundle.putString("businessType", "5");
                Intent intent = new Intent();
                intent.setClass(mContext, RepairOrderDetailFileActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // The audio row passes "30" and "3" and opens the audio detail screen.
        audioEntry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessMimeType", "30");
                bundle.putString("businessType", "3");
                Intent intent = new Intent();
                intent.setClass(mContext, RepairOrderDetailAudioActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 清除全局缓存
        MediaCache.getInstance().clear();
        if (null != animation) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only the back_button id is handled here, and it closes the activity; any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_button:
                closeActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This handler only passes messages on to the default handling.
     */
    private Handler mHandlerCompress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The subscriber keeps the activity registered for its lifetime but ignores every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(final EventEntity<String> event) {
    }

    /**
     * Required by MediaAdapter.OnPhotoSelectChangedListener; item clicks are ignored.
     */
    @Override
    public void onItemClick(LocalMedia media, int position) {

    }

    /**
     * Selection changes are likewise ignored.
     */
    @Override
    public void onSelectionChanged(List<LocalMedia> selectedList) {
    }

}
