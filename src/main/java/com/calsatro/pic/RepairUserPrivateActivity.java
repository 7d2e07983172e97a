/*
 * Shows a policy page in a WebView: the "useragree" extra picks both the title and the page
 * address, then the page is loaded with JavaScript enabled. The title starts as the privacy label
 * and is replaced for values "1" to "4". Only the back button and system back act here.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppInfoUtils;
import b.c.a.rxbus.Subscribe;

import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.rxbus2.ThreadMode;

public class RepairUserPrivateActivity extends RepairBaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public WebView webView;
    public String pageUrl = "";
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
            setContentView(R.layout.repair_user_private_activity);
            initViews(savedInstanceState);
        } catch (Exception e) {
            // A missing "useragree" extra makes equals throw, so no page is loaded and the error
            // is only printed.
            e.printStackTrace();
        }
    }

    public final void initViews(Bundle savedInstanceState) throws Exception{
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.l_title);
        titleView.setText(R.string.txt_private_opt11);
        RelativeLayout wlhead = findViewById(R.id.wlhead);
        webView = findViewById(R.id.ys_agree);
        String useragree = getIntent().getStringExtra("useragree");
        String currentAppChannel = AppInfoUtils.getChannel(context);
        if(useragree.equals("1")){
            titleView.setText(R.string.wlkwl1);
            pageUrl = "https://photo-repair.example/ys/user_agreement";
        }else if(useragree.equals("2")){
            titleView.setText(R.string.txt_private_opt11);
            pageUrl = "https://photo-repair.example/ys/zp_op";
        }else if(useragree.equals("3")){
            titleView.setText(R.string.txt_private_opt12);
            pageUrl = "https://photo-repair.example/ys/zp_user_info";
        }else if(useragree.equals("4")){
            titleView.setText(R.string.login_private_share);
            pageUrl = "https://photo-repair.example/ys/zp_third_share";
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(pageUrl);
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
