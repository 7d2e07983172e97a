/*
 * Fills the holder for ButterKnife: inject finds the required view with id text and casts it into
 * mText, and reset clears that field back to null.
 */
package com.calsatro.pic.adapter;

import butterknife.ButterKnife;

import cn.smssdk.R;

public class ListDropDownAdapter$ViewHolder$$ViewInjector<T extends ListDropDownAdapter$ViewHolder> implements
        ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.mText = finder.castView(finder.findRequiredView(source, R.id.text, "field 'mText'"), R.id.text, "field 'mText'");
    }

    @Override
    public void reset(T target) {
        target.mText = null;
    }
}
