/*
 * Shows one legal text chosen by the "useragree" extra: the title is a formatted notice around the
 * document's name and the body comes from AppInfoUtils.getAgreementText. The text size depends on
 * the old-care flag from PermissionNames. Only the back button and system back act here.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppInfoUtils;
import app.util.PermissionNames;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;

public class RepairUserAgreementActivity extends RepairBaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public TextView contentView;
    /**
     * Maps message 0 to the inherited onSuccessMessage and 1 to onFailureMessage; other codes are
     * ignored.
     */
    private Handler wxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    onSuccessMessage();
                    break;
                case 1:
                    onFailureMessage();
                    break;
            }
        }
    };
    private Handler resetHandler = new Handler();
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.repair_user_agreement_activity);
            initViews(savedInstanceState);
        } catch (Exception e) {
            // A missing "useragree" extra makes equals throw in initViews; the exception is only
            // printed and the screen stays open with its layout.
            e.printStackTrace();
        }
    }

    public final void initViews(Bundle savedInstanceState) throws Exception{
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        RelativeLayout wlhead = findViewById(R.id.wlhead);
        titleView = findViewById(R.id.l_title);
        contentView = findViewById(R.id.wlcontent);
        String useragree = getIntent().getStringExtra("useragree");
        // A larger text size is used when PermissionNames reports the old-care version.
        if(PermissionNames.isOldCareVersion()){
            contentView.setTextSize(15);
        }else{
            contentView.setTextSize(13);
        }
        // Values "1" to "5" select the agreement text with 10 as the second argument and 0, 1, 2,
        // 4 and 5 as the third; other values leave the title and body as laid out.
        if(useragree.equals("1")){
            titleView.setText(getString(R.string.repair_text_notice00, getString(R.string.wlkwl1)));
            contentView.setText(AppInfoUtils.getAgreementText(context, 10, 0));
        }else if(useragree.equals("2")){
            titleView.setText(getString(R.string.repair_text_notice00, getString(R.string.txt_private_opt11)));
            contentView.setText(AppInfoUtils.getAgreementText(context, 10, 1));
        }else if(useragree.equals("3")){
            titleView.setText(getString(R.string.repair_text_notice00, getString(R.string.bs_agree)));
            contentView.setText(AppInfoUtils.getAgreementText(context, 10, 2));
        }else if(useragree.equals("4")){
            titleView.setText(getString(R.string.repair_text_notice00, getString(R.string.login_private_share)));
            contentView.setText(AppInfoUtils.getAgreementText(context, 10, 4));
        }else if(useragree.equals("5")){
            titleView.setText(getString(R.string.repair_text_notice00, getString(R.string.txt_private_opt12)));
            contentView.setText(AppInfoUtils.getAgreementText(context, 10, 5));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        // Only back_btn is bound to this listener, so it is the single case.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the screen; the explicit finish() follows it.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
        }
    }
}
