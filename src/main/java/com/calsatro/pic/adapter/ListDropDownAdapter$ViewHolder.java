/*
 * Holds a row's single text view, which ButterKnife injects from id text.
 */
package com.calsatro.pic.adapter;

import android.widget.TextView;

import butterknife.InjectView;

import cn.smssdk.R;

public class ListDropDownAdapter$ViewHolder {
    @InjectView(R.id.text)
    public TextView mText;
}
