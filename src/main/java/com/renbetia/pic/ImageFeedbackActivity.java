package com.renbetia.pic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.FeedbackSubmitter;
import app.util.ToastUtils;
import b.c.a.threading.BackgroundTask;

import com.calsatro.pic.RepairBaseActivity;

/**
 * The feedback page: a contact field, a content field and a submit button. The feedback is sent
 * off the main thread; an empty content is refused.
 */
public class ImageFeedbackActivity extends RepairBaseActivity implements View.OnClickListener {
    public EditText contactEdit;
    public EditText contentEdit;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_feedback_activity);
        contactEdit = findViewById(R.id.feedback_contact);
        contentEdit = findViewById(R.id.feedback_content);
        submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only submit is registered, but the check keeps any other view from sending.
        if (v.getId() != R.id.feedback_submit) {
            return;
        }
        // The contact may be empty; only the content is required.
        final String contact = contactEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();
        // Trimmed first, so content of only spaces counts as empty.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(mContext, getString(R.string.feedback_empty));
            return;
        }
        // Blocks repeated taps. It is never enabled again because the page always finishes after
        // the call.
        submitButton.setEnabled(false);
        BackgroundTask.submit(new Runnable() {
            @Override
            public void run() {
                // submitFeedback reports no outcome (it always returns false), so the page
                // thanks the user once the call is done.
                FeedbackSubmitter.submitFeedback(getApplicationContext(), contact, content, 0);
                // The toast and finish() must run on the UI thread, not the background task's.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(mContext, getString(R.string.feedback_success));
                        finish();
                    }
                });
            }
        });
    }
}
