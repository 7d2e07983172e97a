/*
 * Shows the about screen. On creation it fills the title, the app's label, a formatted version
 * line and the about text from resources. Its only click handler closes the screen when the back
 * button is tapped.
 */
package com.calsatro.pic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppInfoUtils;

/**
 * The about page: the app's name, its version and a short text.
 */
public class RepairMineAbortUsActivity extends RepairBaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public TextView nameView;
    public TextView versionView;
    public TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_mine_about_activity);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.l_title);
        titleView.setText(R.string.mine_about_title);
        nameView = findViewById(R.id.about_name);
        nameView.setText(AppInfoUtils.getAppLabel(context));
        versionView = findViewById(R.id.about_version);
        // The version string resource is a format string whose argument is the version name, so
        // the translated text decides where the name appears.
        versionView.setText(getString(R.string.mine_about_version, AppInfoUtils.getVersionName(context)));
        contentView = findViewById(R.id.about_text);
        contentView.setText(R.string.about_content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
