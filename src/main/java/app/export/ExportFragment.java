/*
 * Hosts an export screen: a three-column grid of nine export entries, plus a button that opens a
 * bubble popup of account and help options. When the activity is created, it reads the
 * distribution channel and wires the button and the grid. Unless a stored first-run value equals
 * "finish", it then shows an agreement dialog that cannot be dismissed. Accepting runs a
 * background task that checks a remote condition for this device, posts user info when needed and
 * stores that value. Refusing opens an exit dialog that either finishes the host activity or
 * returns to the agreement. The popup is built on the first tap and reused, and its option codes
 * either launch activities or toggle stored preferences.
 */
package app.export;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.adapter.NineGridAdapter;
import b.c.a.rxbus.Subscribe;
import app.picture.decoration.GridSpacingDecoration;
import app.picture.dialog.CustomDialog;
import app.util.AppInfoUtils;
import app.util.DeviceUtils;
import app.util.KvStoreFacade;
import app.util.PayApi;
import app.util.PermissionNames;
import app.util.ScreenUtil;
import app.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.calsatro.pic.R;
import com.calsatro.pic.RepairMineAbortUsActivity;
import com.calsatro.pic.RepairMineQuestionActivity;
import com.calsatro.pic.RepairUserAgreementActivity;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.NineGridMenu;
import com.calsatro.pic.entity.User;
import com.calsatro.pic.rxbus2.ThreadMode;
import com.renbetia.pic.ImageFeedbackActivity;
import com.renbetia.pic.ImageOrderActivity;
import com.renbetia.pic.ImageUserLoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportFragment extends Fragment implements View.OnClickListener {
    public Button exportButton;
    public RecyclerView menuList;
    public Context context;
    /**
     * Null until the export button is first tapped; after that, the same popup instance is kept
     * and shown again on each later tap.
     */
    public ExportMenu popupMenu;
    /**
     * A single worker thread that keeps the agreement's network call off the main thread; the
     * accept handler shuts it down right after submitting.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);
    public List<NineGridMenu> menus = new ArrayList<NineGridMenu>();
    public NineGridAdapter menuAdapter;
    public CustomDialog agreementDialog;
    public Button agreeButton;
    public Button refuseButton;
    public TextView agreementText;
    public TextView serviceAgreementLink;
    public TextView privacyPolicyLink;
    public CustomDialog exitDialog;
    public Button exitButton, cancelButton;
    /**
     * The channel string, set in initViews before the export button gets its listener, so onClick
     * can always compare against it.
     */
    public String brand;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            context = getContext();

            initViews(savedInstanceState);
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container (false), because the fragment manager
        // attaches the returned view itself.
        View v = inflater.inflate(2131492926, container, false);
        return v;
    }

    /**
     * The order of steps matters: addMenuItems fills menus before the adapter is built from that
     * same list. The agreement check runs last, so the dialog appears over an already populated
     * grid.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        brand = AppInfoUtils.getChannel(getContext());
        exportButton = (Button) getActivity().findViewById(R.id.export_button);
        exportButton.setOnClickListener(this);

        menuList = (RecyclerView) getActivity().findViewById(R.id.menu_list);
        // Filling the list before the adapter exists means the grid shows all nine entries on its
        // first layout pass.
        addMenuItems();
        // A span count of 3 lays the nine entries out as three rows of three.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 3);
        menuList.setLayoutManager(glm);
        menuList.addItemDecoration(new GridSpacingDecoration(getContext()));
        menuAdapter = new NineGridAdapter(getActivity(), getContext(), menus);
        menuList.setAdapter(menuAdapter);
        // Appending "" turns a null result into the text "null", so equals cannot throw. Only the
        // exact stored value "finish" skips the agreement dialog.
        if (!((KvStoreFacade.getStringOrEmpty("phone_init_finish10") + "").equals("finish"))) {
            showAgreementDialog();
        }
    }

    /**
     * Subscribed for EventEntity posts, which the bus delivers on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        switch (eventEntity.what) {

        }
    }

    /**
     * Clears the list first so that repeated calls do not duplicate entries. Each NineGridMenu
     * gets an index from 0 to 8 in display order, a label, an empty second text and an icon
     * resource.
     */
    public final void addMenuItems() {
        menus.clear();
        menus.add(new NineGridMenu(0, "手机照片导出", "", 2131623985));
        menus.add(new NineGridMenu(1, "微信图片导出", "", 2131623991));
        menus.add(new NineGridMenu(2, "QQ图片导出", "", 2131623987));
        menus.add(new NineGridMenu(3, "手机视频导出", "", 2131623989));
        menus.add(new NineGridMenu(4, "Excel文件导出", "", 2131623981));
        menus.add(new NineGridMenu(5, "PPT文件导出", "", 2131623986));
        menus.add(new NineGridMenu(6, "PDF文件导出", "", 2131623984));
        menus.add(new NineGridMenu(7, "Word文件导出", "", 2131623990));
        menus.add(new NineGridMenu(8, "TXT文件导出", "", 2131623988));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.export_button: {
                try {
                    // Label syncing applies only to this one channel. For other channels, and on
                    // the very first tap when popupMenu is still null, it is skipped and any
                    // exception is ignored.
                    if (brand.equals("Vivo")) {
                        if (KvStoreFacade.getBoolean("loginname_key10")) {
                            if (popupMenu != null) {
                                // The label is only rewritten, and the hint hidden, when it
                                // differs from the logged-in text, so repeated taps while logged
                                // in change nothing.
                                if (!popupMenu.getAccountLabel().equals(getString(2131820784))) {
                                    popupMenu.setAccountLabel(getString(2131820784));
                                    popupMenu.hideAccountHint();
                                }
                            }
                        }
                    }
                } catch (Exception ne) {
                }

                try {
                    // The option listener is attached only when the popup is first built, so it
                    // stays bound to this fragment for as long as the popup lives.
                    if (popupMenu == null) {
                        popupMenu = new ExportMenu(context, brand);
                        popupMenu.setClickedView(exportButton);
                        popupMenu.setClickListener(new ExportMenu.OptionListener() {
                            @Override
                            public void onSelect(String optionName) {
                                // Options arrive as the strings "0" through "9". Codes "7" and "8"
                                // match no branch and only reach the dismiss step below. Every
                                // launch uses request code 1.
                                if (optionName.equals("0")) {
                                    Bundle bundle = new Bundle();
                                    Intent it = new Intent();
                                    it.setClass(context, ImageOrderActivity.class);
                                    it.putExtras(bundle);
                                    startActivityForResult(it, 1);//跳转，并请求requestCode标识
                                } else if (optionName.equals("1")) {
                                    //用户协议
                                    Bundle bundle = new Bundle();
                                    // Options "1" and "2" open the same agreement activity and
                                    // differ only in the "useragree" extra, "1" or "2".
                                    bundle.putString("useragree", "1");
                                    Intent it = new Intent();
                                    it.setClass(getContext(), RepairUserAgreementActivity.class);
                                    it.putExtras(bundle);
                                    startActivityForResult(it, 1);//跳转，并请求requestCode标识
                                } else if (optionName.equals("2")) {
                                    //隐私协议
                                    Bundle bundle = new Bundle();
                                    bundle.putString("useragree", "2");
                                    Intent it = new Intent();
                                    it.setClass(getContext(), RepairUserAgreementActivity.class);
                                    it.putExtras(bundle);
                                    startActivityForResult(it, 1);//跳转，并请求requestCode标识

                                } else if (optionName.equals("3")) {
                                    //常见问题
                                    Bundle bundle = new Bundle();
                                    Intent it = new Intent();
                                    it.setClass(getContext(), RepairMineQuestionActivity.class);
                                    it.putExtras(bundle);
                                    startActivityForResult(it, 1);//跳转，并请求requestCode标识

                                } else if (optionName.equals("4")) {
                                    //关于我们
                                    Bundle bundle = new Bundle();
                                    Intent it = new Intent();
                                    it.setClass(getContext(), RepairMineAbortUsActivity.class);
                                    it.putExtras(bundle);
                                    startActivityForResult(it, 1);//跳转，并请求requestCode标识

                                } else if (optionName.equals("5")) {
                                    //意见反馈
                                    Bundle bundle = new Bundle();

                                    Intent it = new Intent();
                                    it.setClass(getContext(), ImageFeedbackActivity.class);
                                    it.putExtras(bundle);
                                    startActivityForResult(it, 1);//跳转，并请求requestCode标识

                                } else if (optionName.equals("6")) {
                                    //用户登录
                                    if (!(KvStoreFacade.getBoolean("loginname_key10"))) {
                                        Bundle bundle = new Bundle();
                                        Intent it = new Intent();
                                        it.setClass(getContext(), ImageUserLoginActivity.class);
                                        it.putExtras(bundle);
                                        startActivityForResult(it, 1);//跳转，并请求requestCode标识
                                    } else {
                                        KvStoreFacade.remove("loginname_key10");
                                        ToastUtils.showToast(context, getString(2131820785));
                                    }
                                } else if (optionName.equals("9")) {
                                    //关怀模式
                                    if (PermissionNames.isOldCareVersion()) {
                                        KvStoreFacade.remove("isopenoldcareversion10");
                                    } else {
                                        KvStoreFacade.putString("isopenoldcareversion10", "true");
                                    }
                                }
                                // Every selection, whether handled or not, ends by closing the
                                // popup if it is visible.
                                if (popupMenu != null) {
                                    if (popupMenu.isShowing()) {
                                        popupMenu.dismiss();
                                    }
                                }
                            }
                        });
                    }
                    // Runs on every tap, whether the popup was just built or reused.
                    popupMenu.show();
                } catch (Exception ne) {
                }
            }
            break;
        }
    }

    /**
     * The dialog ignores back presses and outside touches, so the user must accept or refuse. It
     * is resized only after show(): to 80% of screen width and 60% of display height. For example,
     * a 1080 by 2400 display gives 864 by 1440 pixels. Any exception aborts silently.
     */
    public final void showAgreementDialog() {
        try {
            View v = getLayoutInflater().inflate(2131492932, null);
            agreementDialog = new CustomDialog(context, 600, 445, v, 2131886610);
            agreeButton = (Button) agreementDialog.findViewById(R.id.agreeButton);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network work runs on the executor thread, and the dialog is dismissed at
                    // once without waiting for the result.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // User info is posted as JSON only when the per-device condition
                                // check returns false. An IOException from either call skips the
                                // rest of the task, including storing the first-run value.
                                if (!PayApi.isEnabled("https://service.example:8108/user/condition/" + DeviceUtils.getDeviceId(context) + "/10")) {
                                    PayApi.postJson("https://service.example:8108/user", JSON.toJSONString(User.GetUserInfo(context)));
                                }

                                if (!(KvStoreFacade.getBoolean("phone_init_finish10"))) {
                                    // Stores the string "finish", which initViews compares against
                                    // on the next launch to skip this dialog.
                                    KvStoreFacade.putString("phone_init_finish10", "finish");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // After shutdown, the task already submitted still runs, but the executor
                        // accepts no new tasks.
                        executor.shutdown();
                        agreementDialog.dismiss();
                    } catch (Exception ne) {

                    }
                }
            });
            refuseButton = (Button) agreementDialog.findViewById(R.id.refuseButton);
            refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The agreementDialog object is kept after dismiss, so the exit dialog's
                    // cancel button can show it again.
                    agreementDialog.dismiss();
                    showExitDialog();
                }
            });
            agreementText = (TextView) agreementDialog.findViewById(R.id.agreementText);
            // The agreement body text comes from AppInfoUtils, called with the arguments 10 and 3.
            agreementText.setText(AppInfoUtils.getAgreementText(context, 10, 3));
            //用户协议
            serviceAgreementLink = (TextView) agreementDialog.findViewById(R.id.serviceAgreementLink);
            serviceAgreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // These two links launch the same agreement screens as popup options "1" and "2", with
            // the same extras, while the dialog stays behind them.
            serviceAgreementLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("useragree", "1");
                    Intent it = new Intent();
                    it.setClass(context, RepairUserAgreementActivity.class);
                    it.putExtras(bundle);
                    startActivityForResult(it, 1);//跳转，并请求requestCode标识
                }
            });
            //隐私协议
            privacyPolicyLink = (TextView) agreementDialog.findViewById(R.id.privacyPolicyLink);
            privacyPolicyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("useragree", "2");
                    Intent it = new Intent();
                    it.setClass(context, RepairUserAgreementActivity.class);
                    it.putExtras(bundle);
                    startActivityForResult(it, 1);//跳转，并请求requestCode标识
                }
            });
            agreementDialog.setCanceledOnTouchOutside(false);
            agreementDialog.setCancelable(false);
            agreementDialog.show();
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = agreementDialog.getWindow().getAttributes();
            // Width comes from ScreenUtil, while height comes from the Display, so the two are
            // measured by different sources.
            p.width = (int) (ScreenUtil.getScreenWidth(context) * 0.80d);   //宽度
            p.height = (int) (d.getHeight() * 0.60d);    //高度
            agreementDialog.getWindow().setAttributes(p);     //设置生效
        } catch (Exception ne) {

        }
    }


    /**
     * This dialog also cannot be cancelled. Its width is 80% of screen width and its height wraps
     * its content. Its cancel button calls agreementDialog.show(), so it relies on
     * showAgreementDialog having already created that dialog. Any exception here is swallowed.
     */
    public final void showExitDialog() {
        try {
            View v = getLayoutInflater().inflate(2131492989, null);
            exitDialog = new CustomDialog(context, 600, WindowManager.LayoutParams.WRAP_CONTENT, v, 2131886610);
            exitButton = (Button) exitDialog.findViewById(R.id.exitButton);
            LinearLayout exitDialogContainer = (LinearLayout) exitDialog.findViewById(R.id.exitDialogContainer);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //退出Dialog
                    exitDialog.dismiss();
                    // Closing the host activity is the only way out of the first-run flow without
                    // accepting.
                    getActivity().finish();
                }
            });
            cancelButton = (Button) exitDialog.findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    // Re-shows the same agreement dialog instance, with its listeners and size
                    // already set.
                    agreementDialog.show();
                }
            });
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(false);
            exitDialog.show();
            getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = exitDialog.getWindow().getAttributes();
            p.width = (int) (ScreenUtil.getScreenWidth(context) * 0.80d);   //宽度
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度
            exitDialog.getWindow().setAttributes(p);     //设置生效
        } catch (Exception ne) {

        }
    }


    public ExportFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        break;
                    default:

                        break;
                }
            }
        };
        new Handler();
        new Runnable() {
            @Override
            public void run() {
            }
        };
    }

}
