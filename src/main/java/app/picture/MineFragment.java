/*
 * Drives the account and settings screen. Once the host activity exists, it looks up rows in the
 * activity's view tree and wires each row to a dialog, a tab switch or a started activity. Login
 * state lives in the loginEntity field, where null means signed out, and a single button reflects
 * it. That field is loaded from LoginManager during setup and reloaded when bus event 2861
 * arrives. Signing out happens either directly through the button, or through the contact dialog's
 * confirm button, which also updates server-side user and order records on a background thread
 * before resetting local state.
 */
package app.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.picture.dialog.CustomDialog;
import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import b.c.a.textlink.LinkMovement;
import app.util.AppInfoUtils;
import app.util.PermissionNames;
import app.util.DeviceUtils;
import app.util.KvStoreFacade;
import app.util.LinkUtils;
import app.util.LoginManager;
import app.util.PayApi;
import app.util.ScreenUtil;
import app.util.ToastUtils;
import app.util.WechatLogin;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.PictureMainActivity;
import com.calsatro.pic.R;
import com.calsatro.pic.RepairMineAbortUsActivity;
import com.calsatro.pic.RepairMineQuestionActivity;
import com.calsatro.pic.RepairPermissionManageActivity;
import com.calsatro.pic.RepairUserPrivateActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LoginEntity;
import com.calsatro.pic.entity.User;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MineFragment extends Fragment {

    /**
     * Set in initViews. Every view lookup goes through this activity rather than the fragment's
     * own root view, so each id is searched across the whole activity layout.
     */
    private  FragmentActivity hostActivity;
    private Animation animation = null;   //动画
    private LinearLayout  pictureTab,contactItem,repairQuestionItem,abortUsItem,privacyItem1,privacyItem2,privacyItem3,privacyItem4,permissionItem,
            feedbackItem,aboutItem,hiddenItem;
    private Button logoutButton;
    private TextView icpInfoText;
    /**
     * Current login record, where null means signed out. The logout button's click handler
     * branches on this value, and both sign-out paths set it back to null.
     */
    private LoginEntity loginEntity;

    /**
     * Instance used for the one-click login flow and the status check. Loading and clearing the
     * stored login record go through static LoginManager methods instead.
     */
    private LoginManager loginManager = new LoginManager();  //链接管理类

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens before initViews binds the views, so the login-change event handled
        // by eventBus can be delivered from then on. The isRegistered guard prevents a second
        // registration if this callback runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }//注册当前的这个类
        try {
            // Any exception, such as a missing view id, is printed and swallowed. Every listener
            // after the failing statement is then left unwired, while the screen itself still
            // shows.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载Fragment的布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Delivered on the main thread because the handler changes logoutButton's text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        switch (event.what) {
            // On this event the stored login record is reloaded, and the button gets the same
            // numeric string resource that initViews uses for a signed-in user. The field takes
            // whatever loadLoginInfo returns, including null.
            case 2861:
                loginEntity = LoginManager.loadLoginInfo();
                logoutButton.setText(getString(2131820784));
                break;
        }
    }
    /**
     * 这里进行Fragment资源的释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed fragment whose
        // looked-up views no longer belong to a live screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public MineFragment() {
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

    /**
     * 初始化元素
     */

    public void  initViews() throws  Exception {
        // getActivity() must be non-null here. That holds when initViews is called from
        // onActivityCreated, which is its only caller in this class.
        hostActivity = getActivity();

        permissionItem = hostActivity.findViewById(R.id.permission_item);

        pictureTab = hostActivity.findViewById(R.id.picture_tab);
        repairQuestionItem = hostActivity.findViewById(R.id.question_item);
        abortUsItem = hostActivity.findViewById(R.id.abortus_item);
        privacyItem1 = hostActivity.findViewById(R.id.privacy_item1);
        privacyItem2 = hostActivity.findViewById(R.id.privacy_item2);
        privacyItem3 = hostActivity.findViewById(R.id.privacy_item3);
        privacyItem4 = hostActivity.findViewById(R.id.privacy_item4);
        feedbackItem = hostActivity.findViewById(R.id.feedback_item);
        hiddenItem = hostActivity.findViewById(R.id.hidden_item);

        logoutButton = hostActivity.findViewById(R.id.logout_button);
        aboutItem = hostActivity.findViewById(R.id.about_item);

        // One button serves both directions. With a login record it signs out locally; without one
        // it starts the login flow.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginEntity!=null){
                    // This is a local sign-out only. Unlike the contact dialog's confirm path, no
                    // background request is sent to the server here.
                    LoginManager.clearLoginInfo();
                    //清理账号信息
                    loginEntity = null;
                    // The footer text is rebuilt and the link span is reapplied over characters 7
                    // to 24 of the formatted string. Those offsets must match the app_icp format
                    // and its arguments, or the link covers the wrong characters.
                    icpInfoText.setText(getString(R.string.app_icp,"桂ICP备20000089号-3A",AppInfoUtils.getVersionName(getContext())));
                    icpInfoText.setMovementMethod(LinkMovement.getInstance());
                    LinkUtils.addLinkSpan(getContext(), icpInfoText, 7, 24, "https://beian.miit.gov.cn");

                    logoutButton.setText(getString(R.string.login));
                    ToastUtils.showCenteredToast(hostActivity,getString(R.string.useralreadyoff));

                }else{
                    // Resets the closeAd flag, then starts one-click login with the host activity,
                    // 5000 and the target name. The button label is not changed here; the
                    // signed-in label is set again by the 2861 handler or the next initViews.
                    PermissionNames.closeAd = false;
                    //未登录，则显示登录页面
                    loginManager.oneClickLogin(hostActivity,getActivity(),5000,"PictureMainActivity");
                }
            }
        });

        //点击图片tab，将显示切换到图片界面
        pictureTab.setOnClickListener(new View.OnClickListener() {
            // The cast assumes the host is PictureMainActivity. Any other host throws
            // ClassCastException when the tab is clicked.
            @Override
            public void onClick(View v) {
                ((PictureMainActivity)getActivity()).switchTab(2);
            }
        });

        //点击问题，则显示关于图片修复的一些问题点答案
        repairQuestionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getContext(), RepairMineQuestionActivity.class);
                intent.putExtras(bundle);
                // Every activity started from this screen uses request code 1, and
                // onActivityResult is empty, so whatever those activities return is ignored.
                startActivityForResult(intent,1);
            }
        });

        //点击反馈，只是显示提示信息
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback row only shows the message dialog. That dialog's contact button
                // dismisses it and then opens customer service.
                showMessageDialog(getString(R.string.feedbackdiscription));

            }
        });
        contactItem = hostActivity.findViewById(R.id.contact_item);
        // Confirming this dialog does more than contact. In showConfirmDialog the confirm button
        // signs the user out, updates server records and removes a stored flag.
        contactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message= getString(R.string.contactcontent);
                showConfirmDialog(getContext(),getActivity(),getString(R.string.contactus),message,getString(R.string.cancel),getString(R.string.configContactDiscription));
            }
        });

        //跳转显示关于我们的内容
        abortUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getContext(), RepairMineAbortUsActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });

        //显示用户与隐私信息
        privacyItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The four privacy rows start the same activity and differ only in this useragree
                // extra, which takes the values "1" to "4".
                bundle.putString("useragree","1");
                Intent intent = new Intent();
                intent.setClass(getContext(), RepairUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });

        //显示用户与隐私信息
        privacyItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("useragree","2");

                Intent intent = new Intent();
                // Extras are attached before setClass here and after it in the sibling rows. Both
                // calls configure the same Intent before it is started, so the order has no
                // effect.
                intent.putExtras(bundle);
                intent.setClass(getContext(), RepairUserPrivateActivity.class);
                startActivityForResult(intent,1);
            }
        });

        //显示用户与隐私信息
        privacyItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("useragree","3");

                Intent intent = new Intent();
                intent.setClass(getContext(), RepairUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });

        //显示用户与隐私信息
        privacyItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("useragree","4");

                Intent intent = new Intent();
                intent.setClass(getContext(), RepairUserPrivateActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });

        //权限管理
        permissionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getContext(), RepairPermissionManageActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });

        icpInfoText = hostActivity.findViewById(R.id.icpinfo);
        // The same footer setup is repeated in both sign-out paths, so any change to the format,
        // offsets or link must be made in all three places.
        icpInfoText.setText(getString(R.string.app_icp,"桂ICP备20000089号-3A",AppInfoUtils.getVersionName(getContext())));
        icpInfoText.setMovementMethod(LinkMovement.getInstance());
        LinkUtils.addLinkSpan(getContext(), icpInfoText, 7, 24, "https://beian.miit.gov.cn");

        // The login status is checked before the stored record is read. If a record exists, the
        // button switches to the signed-in label; otherwise it keeps the layout's label.
        loginManager.checkLoginStatus(getActivity());
        loginEntity = LoginManager.loadLoginInfo();
        if (loginEntity != null) {
            logoutButton.setText(getString(2131820784));
        }
        // hiddenItem is always hidden, and aboutItem is always shown, each time initViews runs.
        hiddenItem.setVisibility(View.GONE);

        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(getString(R.string.about_content));

            }
        });
        aboutItem.setVisibility(View.VISIBLE);

    }

    //显示一般的通知性消息（带有客服的功能）
    public void showMessageDialog(String message){

        // Builds a dialog from dialog_message with a close button and a contact button. Any
        // failure, such as a missing id inside the layout, is swallowed without logging, so the
        // dialog simply does not appear.
        try{
            LayoutInflater inflater = getLayoutInflater();
            View voucherView = inflater.inflate(R.layout.dialog_message,null);

            final CustomDialog dialog = new CustomDialog(getContext(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, voucherView, R.style.my_dialog1);

            //设置具体的消息内容
            TextView messagebox = (TextView)dialog.findViewById(R.id.notice_message_box);
            messagebox.setText(message);

            Button cancelBtn = (Button)dialog.findViewById(R.id.notice_cancel_button);
            cancelBtn.setText(getString(R.string.notice_cancel));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            Button contactBtn = (Button)dialog.findViewById(R.id.notice_contact_button);
            contactBtn.setText(getString(R.string.contact));
            contactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // The dialog is dismissed first and customer service is opened afterwards.
                        // If the open call throws, the exception is printed and the dialog is
                        // already gone.
                        WechatLogin.openCustomerService(getContext());

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // The window is sized after show(). Width becomes 80% of the screen width and height
            // wraps the content.
            dialog.show();

            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            int screenW = (int) ScreenUtil.getScreenWidth(getContext());
            // Example: a screen width of 1080 gives 1080 * 0.8 = 864.0, which is cast to 864
            // pixels. Fractions are truncated, so a width of 1081 also gives 864.
            p.width = (int) (screenW*0.8);
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(p);

        }catch (Exception e){
        }


    }

    //显示二次确认对话框
    public void showConfirmDialog(Context context,Activity activity,String title,String message,String cancellabel,String confirmlabel){

        // Inflates with the passed activity and builds the dialog with the passed context rather
        // than the fragment's own. The 600 by 445 size given to CustomDialog is replaced after
        // show() with 80% of the screen width and wrap-content height. Exceptions anywhere here
        // are swallowed, so no dialog appears.
        try{
            LayoutInflater inflater = activity.getLayoutInflater();
            View voucherView = inflater.inflate(R.layout.dialog_confirm,null);

            final CustomDialog dialog = new CustomDialog(context, 600, 445, voucherView, R.style.my_dialog1);

            //设置标题
            TextView titlebox = (TextView)dialog.findViewById(R.id.title_box);
            titlebox.setText(title);

            //设置具体的消息内容
            TextView messagebox = (TextView)dialog.findViewById(R.id.message_box);
            messagebox.setText(message);

            //设置回退按钮
            Button cancelBtn = (Button)dialog.findViewById(R.id.cancel_button);
            cancelBtn.setText(cancellabel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            Button confirmBtn = (Button)dialog.findViewById(R.id.confirm_button);

            confirmBtn.setText(confirmlabel);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps run in order: dismiss, queue the server cleanup, clear local login
                    // state, reset the footer and button, then remove the flag. The local reset
                    // does not wait for the background requests, so the UI shows signed out even
                    // when those requests fail.
                    try {
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }

                        //清理用户状态
                        clearUserRecord(getContext());
                        LoginManager.clearLoginInfo();
                        loginEntity = null;
                        icpInfoText.setText(getString(R.string.app_icp,"桂ICP备20000089号-3A",AppInfoUtils.getVersionName(getContext())));
                        icpInfoText.setMovementMethod(LinkMovement.getInstance());
                        LinkUtils.addLinkSpan(getContext(), icpInfoText, 7, 24, "https://beian.miit.gov.cn");

                        logoutButton.setText(getString(R.string.login));
                        // The phone_init_finish10 key is removed only when it is stored as true.
                        if (KvStoreFacade.getBoolean("phone_init_finish10")) {
                            KvStoreFacade.remove("phone_init_finish10");
                        }
                        ToastUtils.showToast(getContext(),getString(R.string.contactconfirm));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();

            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            int screenW = (int) ScreenUtil.getScreenWidth(context);
            p.width = (int) (screenW*0.8);
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(p);

        }catch (Exception e){
        }
    }

    /**
     * 清理用户信息
     */
    private void clearUserRecord(final Context context){
        // Submits one task to a single-thread pool and shuts the pool down immediately. shutdown
        // lets the submitted task run to completion but accepts no further tasks.
        ExecutorService exec = null;
        try {
            exec = Executors.newFixedThreadPool(1);
            exec.submit(new Runnable() {
                @Override
                public void run() {
                    String mid = null;
                    try {
                        // If reading the device id throws, the task returns before either request
                        // is sent.
                        mid = DeviceUtils.getDeviceId(context);
                        // Users are looked up by the device id, and only the first match is
                        // updated. An empty or null result skips the update but still allows the
                        // order request below.
                        String fullurl = "https://app-server.example:8108/user/condition1/" +mid + "/10";
                        try{
                            List<User> userlist = PayApi.fetchUsers(fullurl);
                            if(userlist!=null && userlist.size()>0){
                                User foundUser = userlist.get(0);
                                Date currentTime = new Date();
                                // The edit time is stamped in the device's default time zone using
                                // the pattern yyyy-MM-dd HH:mm:ss. The whole record is then sent
                                // back as a JSON PUT with isDel set to 1.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String curTime = formatter.format(currentTime);
                                foundUser.setEditTime(curTime);
                                foundUser.setIsDel(1);
                                String url = "https://app-server.example:8108/user";
                                PayApi.putJson(url, JSON.toJSONString(foundUser));
                            }
                        }catch (Exception e){
                            // A failure in the lookup or the update is captured in a local and
                            // discarded, so execution continues to the order request.
                            String err = e.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    //清理订单
                    try{
                        // Order cleanup is a PUT with an empty body, keyed by the device id. Its
                        // failures are ignored silently.
                        String url = "https://app-server.example:8108/orders/phoneId/" +mid + "/apkId/10";
                        PayApi.putJson(url,"");
                    }catch (Exception e){
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Called right after submit, so the pool's thread ends once the single task completes.
            exec.shutdown();
        } catch (Exception e) {
        }
    }

}
