/*
 * Shows the FAQ screen. On creation it sets the title and one text view from string resources, and
 * tapping back finishes the activity, returning to the screen below it.
 */
package com.calsatro.pic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The FAQ page: a title bar with back and the questions and answers as text.
 */
public class RepairMineQuestionActivity extends RepairBaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_mine_question_activity);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.l_title);
        titleView.setText(R.string.mine_question_title);
        contentView = findViewById(R.id.question_content);
        contentView.setText(R.string.mine_question_content);
    }

    @Override
    public void onClick(View v) {
        // The id check keeps any other view that gets this listener from closing the screen.
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
