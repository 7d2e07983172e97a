/*
 * Shows the device's orders in a single-column list, with an empty-state panel when there are
 * none. initViews binds views from the host activity's layout and calls loadOrders. On a
 * background thread, loadOrders fetches data for the device id, copies PermissionNames.orders into
 * the orders field, and posts event 2808 or 2809. eventBus receives that event on the main thread,
 * sorts the list for 2808, and attaches a new OrdersAdapter over it. A reload link reruns
 * initViews, throttled to at most once per 30 seconds.
 */
package app.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.media.adapter.OrdersAdapter;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.util.PermissionNames;
import app.util.DeviceUtils;
import app.util.PayApi;
import app.util.ToastUtils;

import com.calsatro.pic.PictureMainActivity;
import com.calsatro.pic.R;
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

public class OrdersFragment extends Fragment {

    private Animation animation = null;   //动画
    private FragmentActivity hostActivity;

    private RecyclerView ordersList;
    /**
     * loadOrders replaces this list on the worker thread. The main thread reads it when the bus
     * event arrives.
     */
    private List<Orders> orders = new ArrayList<Orders>();
    private OrdersAdapter  ordersAdapter;
    private Context appContext;
    private LinearLayout emptyLayout;
    private ImageView backButton;
    private TextView titleText,reloadText;
    private Button pictureButton;
    /**
     * Time of the last accepted reload click, in milliseconds. It starts at 0, so the first click
     * is always accepted.
     */
    private long lastClickTime;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }//注册当前的这个类
        try {
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载Fragment的布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // isCareVersion chooses between two layouts. Both need every id that initViews looks up;
        // otherwise a missing view throws an exception that onActivityCreated swallows.
        if(PermissionNames.isCareVersion()){
            view = inflater.inflate(R.layout.care_fragment_orders, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_orders, container, false);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            //未找到订单
            case 2809: {
                // Each event builds a new adapter over the current list rather than notifying the
                // old adapter. For 2809 that list is empty, and the empty panel is shown.
                ordersAdapter = new OrdersAdapter(appContext, orders);
                ordersList.setAdapter(ordersAdapter);
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            }

            //找到订单
            case 2808: {
                // The list is sorted before the adapter is attached, so the most recently paid
                // order appears first.
                sortOrders();
                ordersAdapter = new OrdersAdapter(appContext, orders);
                ordersList.setAdapter(ordersAdapter);
                emptyLayout.setVisibility(View.GONE);
                break;
            }
        }
    }


    /**
     * 这里进行Fragment资源的释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }


    public OrdersFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                }
            }
        };

        new Handler();
        new Runnable() {
            public void run() {
            }
        };
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void loadOrders() {
        // A single-use, single-thread pool. The shutdown call below does not cancel the submitted
        // task.
        ExecutorService  exec = Executors.newFixedThreadPool(1);
        try {
            exec.submit(new Runnable() {
                public void run() {
                    try {
                        String mid = DeviceUtils.getDeviceId(appContext);
                        // Data for the device id is loaded first. The orders are then read
                        // afterwards from PermissionNames.orders.
                        PayApi.loadVipMembers(mid);
                        // A fresh list is assigned rather than clearing the old one. An adapter
                        // that is already attached keeps the previous list until the posted event
                        // attaches a new one.
                        orders = new ArrayList<Orders>();
                        // Null and empty are both treated as having no orders, and both post 2809.
                        if(PermissionNames.orders!=null && PermissionNames.orders.size()>0){
                            orders.addAll(PermissionNames.orders);
                            EventEntity eventEntity = new EventEntity(2808, null);
                            EventBus.getDefault().post(eventEntity);
                        }else{
                            EventEntity eventEntity = new EventEntity(2809, null);
                            EventBus.getDefault().post(eventEntity);
                        }
                    } catch (IOException e1) {
                        // On an IOException no event is posted, so the screen keeps whatever it
                        // showed before.
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        exec.shutdown();
    }

    private boolean isClickTooFrequent(){
        long curTime = System.currentTimeMillis();
        // Example: a click 10,000 ms after the last accepted one gives 10000 < 30000, so it is
        // rejected and lastClickTime stays the same. The 30-second window therefore counts from
        // the last accepted click, not from the last attempt.
        if(curTime-lastClickTime<30000){
            return true;
        }
        lastClickTime = curTime;
        return false;
    }

    private void initViews(Bundle savedInstanceState) throws Exception {
        appContext = getContext();
        hostActivity = getActivity();
        backButton = hostActivity.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });
        // INVISIBLE hides the back button while keeping its space in the layout.
        backButton.setVisibility(View.INVISIBLE);

        titleText = hostActivity.findViewById(R.id.orders_title_box);
        // The title is the departdishes format with the photo string as its argument.
        titleText.setText(getString(R.string.departdishes,getString(R.string.photo)));

        reloadText = hostActivity.findViewById(R.id.reload_box);

        reloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        reloadText.getPaint().setAntiAlias(true);//抗锯齿
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    boolean isfastclick = isClickTooFrequent();
                    if(isfastclick == false){
                        ToastUtils.showToast(appContext,getString(R.string.reloadorders));
                        // A reload reruns all of initViews: views are looked up again, every
                        // listener is replaced, and loadOrders starts a new background fetch.
                        initViews(savedInstanceState);
                    }else{
                        ToastUtils.showToast(appContext,getString(R.string.shouldlonggap));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        ordersList = hostActivity.findViewById(R.id.orders_list);
        //固定设置大小，提升性能
        ordersList.setHasFixedSize(true);
        // A span count of 1 makes the grid a single vertical column. Turning off change animations
        // stops rows from flashing when their items update.
        ordersList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        ((SimpleItemAnimator) ordersList.getItemAnimator()).setSupportsChangeAnimations(false);

        emptyLayout = hostActivity.findViewById(R.id.empty_layout);

        pictureButton = hostActivity.findViewById(R.id.picture_button);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PictureMainActivity)getActivity()).switchTab(2);
            }
        });

        loadOrders();
    }

    //根据支付时间对订单进行倒序排序
    public void sortOrders() {
        try {
            if (orders == null) {
                return;
            }
            Collections.sort(orders, new Comparator<Orders>() {
                @Override
                public int compare(Orders o1, Orders o2) {
                    // Orders are compared by payTime in descending order. When o1's payTime
                    // compares greater, the comparator returns -1 and o1 is placed first. An
                    // exception, such as one from a null payTime, is swallowed by the empty catch,
                    // and the caller still attaches the adapter.
                    if (o1.getPayTime().compareTo(o2.getPayTime()) > 0) {
                        return -1;
                    } else if (o1.getPayTime().compareTo(o2.getPayTime()) == 0) {
                        return 0;
                    }
                    return 1;
                }
            });
        } catch (Exception e) {
        }
    }
}
