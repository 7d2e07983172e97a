// Stands in for com.superluo.textbannerlibrary.TextBannerView (TextBannerView library, not on Maven
// Central): a TextView that shows the lines of its data list in turn.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextBannerView extends TextView {
    private static final long INTERVAL_MS = 3000;
    private final List<String> datas = new ArrayList<>();
    private int position;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (datas.isEmpty()) {
                return;
            }
            position = (position + 1) % datas.size();
            // Only the text is swapped, with no animation, whereas the library's banner slides
            // each line in and out.
            setText(datas.get(position));
            postDelayed(this, INTERVAL_MS);
        }
    };

    public TextBannerView(Context context) {
        super(context);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(List<String> list) {
        removeCallbacks(next);
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        position = 0;
        setText(datas.isEmpty() ? "" : datas.get(0));
        if (datas.size() > 1) {
            postDelayed(next, INTERVAL_MS);
        }
    }
}
