/*
 * Shows this device's recent orders in a single-column list, with an empty-state panel when there
 * are none. initViews binds the title bar, list and buttons, then calls loadOrders. loadOrders
 * fetches JSON on a one-thread executor, replaces the shared orders field, and posts event 2808
 * for a non-empty result or 2809 for an empty one. eventBus receives those codes on the main
 * thread, sorts when there are orders, rebuilds the adapter over the orders field and toggles the
 * empty panel and home button. onCreate registers with the bus before loading so the posted events
 * have a subscriber, and onDestroy unregisters.
 */
package com.renbetia.pic;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.media.adapter.OrdersAdapter;
import app.util.DeviceUtils;
import app.util.PayApi;
import app.util.ResourceUtils;
import app.util.ToastUtils;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.PictureMainActivity;
import com.calsatro.pic.RepairBaseActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.Orders;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageOrderActivity extends RepairBaseActivity implements OnClickListener {

    public RelativeLayout titleBar;
    public ImageView backButton;
    public TextView titleText;
    public TextView loginLink;

    public RecyclerView orderList;
    public LinearLayout emptyView;
    public Button newOrderButton, homeButton;
    public OrdersAdapter orderAdapter;
    public Animation animation = null;
    /**
     * Millisecond time of the last tap isFastClick accepted; it starts at 0, so the first tap is
     * always accepted because the current epoch time is far more than 30 seconds past 0.
     */
    public long lastClickTime;
    /**
     * The list is replaced wholesale by the loadOrders worker thread and then read on the main
     * thread by sortOrders and eventBus, which wrap whatever list the field currently references
     * in a new adapter.
     */
    public List<Orders> orders = new ArrayList<Orders>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Any exception from the layout or view binding is printed and swallowed, so the activity
        // stays open with whichever views were bound before the failure.
        try {
            setContentView(R.layout.activity_repair_order_user);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {

        titleBar = (RelativeLayout) findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(ResourceUtils.getColor(mContext, R.color.title_bar));
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.mipmap.top_icon_left_press);
        // With the back arrow hidden, the screen is left through the two buttons or onBackPressed.
        backButton.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.app_full_name, getString(R.string.app_cnname)));

        loginLink = (TextView) findViewById(R.id.login_selection);
        loginLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        loginLink.getPaint().setAntiAlias(true);//抗锯齿
        loginLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // isFastClick records only accepted taps, so the link acts at most once per 30
                    // seconds: taps at 0s, 10s and 31s are accepted, rejected and accepted,
                    // because the rejected 10s tap does not reset the window.
                    if (!isFastClick()) {
                        ToastUtils.showToast(mContext, getString(R.string.not_login_phone));
                        // Re-running initViews rebinds every view and listener and calls
                        // loadOrders again, so an accepted tap also refreshes the list.
                        initViews(savedInstanceState);
                    } else {
                        ToastUtils.showToast(mContext, getString(R.string.touch_too_quickly));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        orderList = (RecyclerView) findViewById(R.id.order_listview);
        //当知道Adapter内Item的改变不会影响RecyclerView宽高的时候，可以设置为true让RecyclerView避免重新计算大小。
        orderList.setHasFixedSize(true);
        //设置布局管理器为单列网格布局，也就是列表垂直显示
        orderList.setLayoutManager(new GridLayoutManager(mContext, 1));
        // 禁用item刷新闪烁
        ((SimpleItemAnimator) orderList.getItemAnimator()).setSupportsChangeAnimations(false);

        emptyView = (LinearLayout) findViewById(R.id.empty_layout);
        newOrderButton = (Button) findViewById(R.id.btn_new_order);
        newOrderButton.setOnClickListener(this);
        homeButton = (Button) findViewById(R.id.btn_home);
        homeButton.setOnClickListener(this);
        // The fetch is asynchronous; the list or the empty panel appears only when the resulting
        // event arrives.
        loadOrders();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (null != animation) {
            animation.cancel();
            animation = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        Intent intent = null;
        switch (v.getId()) {

            case R.id.back_button:
                closeActivity();
                break;
            case R.id.btn_new_order:
                bundle = new Bundle();
                intent = new Intent();
                intent.setClass(mContext, PictureMainActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            // Unlike the new-order button, this also closes the current screen after starting the
            // main picture screen. The result for request code 1 is not handled, because
            // onActivityResult is empty.
            case R.id.btn_home:
                bundle = new Bundle();
                intent = new Intent();
                intent.setClass(mContext, PictureMainActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                closeActivity();
                break;
            default:
                break;
        }
    }


    /**
     * Back is redirected to the main picture screen, and this activity then closes instead of
     * taking the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(mContext, PictureMainActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
        closeActivity();
    }


    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

        }
    };

    /**
     * Message what 0 shows the loading dialog and 1 dismisses it; other values do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoadingDialog();
                    break;
                case 1:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    private Handler mainHandler = new Handler();


    /**
     * Runs on the main thread for the two codes loadOrders posts; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(final EventEntity<String> event) {
        switch (event.what) {
            // The result was empty, so the adapter wraps an empty list, the empty panel is shown
            // and the home button is hidden.
            case 2809: {
                orderAdapter = new OrdersAdapter(mContext, orders);
                orderList.setAdapter(orderAdapter);
                emptyView.setVisibility(View.VISIBLE);
                homeButton.setVisibility(View.GONE);
                break;
            }
            case 2808: {
                // Sorting before building the adapter makes the newest payment appear first.
                sortOrders();
                orderAdapter = new OrdersAdapter(mContext, orders);
                orderList.setAdapter(orderAdapter);
                homeButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            }
        }
    }


    /**
     * 排序
     */
    public void sortOrders() {
        try {
            if (orders == null) {
                return;
            }
            // The comparator sorts by pay time, latest first: when o1's pay time compares greater
            // than o2's it returns -1, so o1 goes first. Any exception, such as a null pay time,
            // is swallowed, and the list is then shown in its current order.
            Collections.sort(orders, new Comparator<Orders>() {
                @Override
                public int compare(Orders o1, Orders o2) {
                    if (o1.getPayTime().compareTo(o2.getPayTime()) > 0) {
                        return -1;
                    }
                    if (o1.getPayTime().compareTo(o2.getPayTime()) == 0) {
                        return 0;
                    }
                    return 1;
                }
            });
        } catch (Exception ex) {
        }
    }

    public void loadOrders() {
        // A new single-thread pool is created on each call. The shutdown call below lets the
        // submitted task finish, and then the thread ends.
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
        try {
            fixedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request URL is built from this device's phone id. The call blocks
                        // this worker thread, not the UI thread.
                        String param = PayApi.getJson("https://api.example:8108/orders/field/phoneId/" + DeviceUtils.getPhoneId(mContext) + "/10");
                        orders = JSON.parseArray(param, Orders.class);
                        // parseArray can return null, so it is replaced with an empty list before
                        // the size check and before the adapter sees it.
                        if (orders == null) orders = new ArrayList<Orders>();
                        if (orders.size() > 0) {
                            EventEntity<Orders> mEvent = new EventEntity<Orders>(2808, null);
                            EventBus.getDefault().post(mEvent);
                        } else {
                            EventEntity<Orders> mEvent = new EventEntity<Orders>(2809, null);
                            EventBus.getDefault().post(mEvent);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mContext, getString(R.string.error_network));
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        fixedThreadPool.shutdown();
    }

    /**
     * 30s内不重复点击
     */
    public final boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // The window is 30000 ms. A tap inside it returns true without updating lastClickTime.
        if ((currentTime - lastClickTime) < 30000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
