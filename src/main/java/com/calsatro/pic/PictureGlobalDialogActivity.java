/*
 * Hosts one of three CustomDialog popups, picked in onCreate from the GLOBAL_DIALOGA_TYPE intent
 * extra: 1 gives the folder dialog, 2 the permission guide, and 0 or any other value the usage
 * tips. Each show method inflates a layout, sets its message with keywords colored through
 * HighlightUtils, shows the dialog and then resizes its window to a share of the screen width. The
 * dialog's close button or icon dismisses it and finishes the activity.
 */
package com.calsatro.pic;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.picture.dialog.CustomDialog;

import app.util.AppInfoUtils;
import app.util.HighlightUtils;
import app.util.ResourceUtils;
import app.util.RomUtils;
import app.util.ScreenUtil;

public class PictureGlobalDialogActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Holds the extra read in onCreate; 0, its default, selects the usage tips.
     */
    public int dialogType = 0;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks from any view with another id are ignored.
        if (id != 2131296704) {
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(2131492981);
            // A missing extra reads as 0. Example: an extra of 5 fails the tests for 0 and 1, is
            // not 2, and falls back to the usage tips dialog.
            int intExtra = getIntent().getIntExtra("GLOBAL_DIALOGA_TYPE", 0);
            this.dialogType = intExtra;
            if (intExtra == 0) {
                showUsageTipsDialog();
            } else if (intExtra == 1) {
                showFolderDialog();
            } else if (intExtra != 2) {
                showUsageTipsDialog();
            } else {
                showPermissionGuideDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while building or showing the dialog is swallowed, leaving the activity open
     * with no dialog.
     */
    public final void showUsageTipsDialog() {
        try {
            View inflate = getLayoutInflater().inflate(2131492996, null);
            // The width of 600 given here is replaced after show by 90 percent of the screen
            // width.
            CustomDialog customDialog = new CustomDialog(this, 600, WindowManager.LayoutParams.WRAP_CONTENT, inflate, 2131886610);
            ((Button) customDialog.findViewById(R.id.btn_got_it_new)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        customDialog.dismiss();
                        // Dismissing before finish closes the dialog window before its owning
                        // activity goes away.
                        PictureGlobalDialogActivity.this.finish();
                    } catch (Exception unused) {
                    }
                }
            });
            TextView textView = (TextView) customDialog.findViewById(R.id.textView);
            int highlightColor = ResourceUtils.getColor(this, 2131099937);
            // The keyword and color arrays are read in parallel, so each of the four keywords gets
            // the same highlight color and both arrays must keep equal length.
            textView.setText(HighlightUtils.highlightKeywords(getString(2131821084), new String[]{"无需选择", "直接点击", "【使用此文件夹】", "【允许】"}, new int[]{highlightColor, highlightColor, highlightColor, highlightColor}));
            customDialog.show();
            WindowManager windowManager = getWindowManager();
            windowManager.getDefaultDisplay();
            WindowManager.LayoutParams attributes = customDialog.getWindow().getAttributes();
            // Example: a screen 1080 px wide gives (int) 972.0, so 972 px.
            attributes.width = (int) (ScreenUtil.getScreenWidth(this) * 0.9d);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            customDialog.getWindow().setAttributes(attributes);
        } catch (Exception unused) {
        }
    }

    public final void showFolderDialog() {
        try {
            // Any exception in this method is swallowed, leaving the activity open with no dialog.
            String appLabel = AppInfoUtils.getAppLabel(getApplicationContext());
            View inflate = getLayoutInflater().inflate(2131493002, null);
            CustomDialog customDialog = new CustomDialog(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, inflate, 2131886610);
            TextView textView = (TextView) customDialog.findViewById(R.id.textView);
            // The app label is formatted into the message resource.
            String string = getApplicationContext().getString(2131820839, appLabel);
            textView.setText(string);
            // The keyword to color is the label wrapped in 【】 brackets, not the bare label.
            textView.setText(HighlightUtils.highlightKeywords(string, new String[]{"【" + appLabel + "】"}, new int[]{ResourceUtils.getColor(this, 2131099810)}));
            ((ImageView) customDialog.findViewById(2131296500)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        customDialog.dismiss();
                        PictureGlobalDialogActivity.this.finish();
                    } catch (Exception unused) {
                    }
                }
            });
            customDialog.show();
            WindowManager windowManager = getWindowManager();
            windowManager.getDefaultDisplay();
            WindowManager.LayoutParams attributes = customDialog.getWindow().getAttributes();
            // Example: a screen 1080 px wide gives (int) 918.0, so 918 px.
            attributes.width = (int) (ScreenUtil.getScreenWidth(this) * 0.85d);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            customDialog.getWindow().setAttributes(attributes);
        } catch (Exception unused) {
        }
    }

    public final void showPermissionGuideDialog() {
        try {
            // Compared below against upper-case ROM names.
            String rom = RomUtils.getRomName();
            String appLabel = AppInfoUtils.getAppLabel(getApplicationContext());
            View inflate = getLayoutInflater().inflate(2131492968, null);
            CustomDialog customDialog = new CustomDialog(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, inflate, 2131886610);
            TextView textView = (TextView) customDialog.findViewById(R.id.tv_dialog_title);
            LinearLayout linearLayout = (LinearLayout) customDialog.findViewById(R.id.ll_honor_oppo_realme_oneplus);
            TextView textView2 = (TextView) customDialog.findViewById(2131296980);
            TextView textView3 = (TextView) customDialog.findViewById(2131296981);
            String string = getApplicationContext().getString(2131821281, appLabel);
            // First case: VIVO on API 34 or later or below 33, any HONOR, or OPPO, ONEPLUS or
            // REALME below API 33; it hides the title and the step layout and uses a second
            // message. Example: VIVO on API 33 fails this test, since 33 is neither at least 34
            // nor below 33, and takes the next branch.
            if (("VIVO".equals(rom) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) || "HONOR".equals(rom) || (("OPPO".equals(rom) || "ONEPLUS".equals(rom) || "REALME".equals(rom)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
                textView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                string = getApplicationContext().getString(2131821283, appLabel);
            } else if ("VIVO".equals(rom) && Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                textView.setText(getString(2131821280));
                textView2.setText(getString(2131820639));
            } else if ("EMUI".equals(rom)) {
                textView.setText(getString(2131821279));
                textView2.setText(getString(2131820638));
            }
            textView3.setText(string);
            // Here the bare app label is highlighted in whichever message was chosen.
            textView3.setText(HighlightUtils.highlightKeywords(string, new String[]{appLabel}, new int[]{ResourceUtils.getColor(this, 2131099810)}));
            ((TextView) customDialog.findViewById(R.id.tv_step_second)).setText(appLabel);
            ((ImageView) customDialog.findViewById(2131296500)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        customDialog.dismiss();
                        PictureGlobalDialogActivity.this.finish();
                    } catch (Exception unused) {
                    }
                }
            });
            // As in the other dialogs, the width is set after show so it overrides the size given
            // to the constructor.
            customDialog.show();
            WindowManager windowManager = getWindowManager();
            windowManager.getDefaultDisplay();
            WindowManager.LayoutParams attributes = customDialog.getWindow().getAttributes();
            attributes.width = (int) (ScreenUtil.getScreenWidth(this) * 0.9d);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            customDialog.getWindow().setAttributes(attributes);
        } catch (Exception unused) {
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
}
