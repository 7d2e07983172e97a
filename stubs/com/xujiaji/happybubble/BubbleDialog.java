/*
 * Stand-in for com.xujiaji.happybubble.BubbleDialog of the HappyBubble library (not served here):
 * a popup dialog with a transparent window that shows its content in a BubbleLayout placed next
 * to the clicked view. Only the members the app calls.
 */
package com.xujiaji.happybubble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {

    public enum Position { LEFT, TOP, RIGHT, BOTTOM }

    private final Activity activity;
    private BubbleLayout bubbleLayout;
    private View contentView;
    private View clickedView;
    private Position position = Position.BOTTOM;

    public BubbleDialog(Context context) {
        super(context);
        activity = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setTransParentBackground() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return (T) this;
    }

    /** Only the first position is used (BOTTOM: under the anchor, anything else: above it). */
    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setPosition(Position... positions) {
        // The library tries the positions in the order given and shows the bubble at the first one
        // with room for it; here the first is taken whatever the space.
        if (positions.length > 0) {
            position = positions[0];
        }
        if (bubbleLayout != null) {
            bubbleLayout.position = position;
            bubbleLayout.updatePadding();
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setBubbleLayout(BubbleLayout layout) {
        bubbleLayout = layout;
        bubbleLayout.position = position;
        bubbleLayout.updatePadding();
        if (contentView != null) {
            attachContent();
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T addContentView(View view) {
        contentView = view;
        if (bubbleLayout == null) {
            setBubbleLayout(new BubbleLayout(getContext()));
        } else {
            attachContent();
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setClickedView(View view) {
        clickedView = view;
        return (T) this;
    }

    private void attachContent() {
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        bubbleLayout.removeAllViews();
        bubbleLayout.addView(contentView);
        setContentView(bubbleLayout);
    }

    @Override
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        placeAtClickedView();
        super.show();
    }

    /** Puts the window under (or above) the clicked view and points the look at its centre. */
    private void placeAtClickedView() {
        if (clickedView == null || bubbleLayout == null) {
            return;
        }
        int[] loc = new int[2];
        clickedView.getLocationOnScreen(loc);
        int screenW = activity.getResources().getDisplayMetrics().widthPixels;
        bubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = bubbleLayout.getMeasuredWidth(), h = bubbleLayout.getMeasuredHeight();
        int anchorX = loc[0] + clickedView.getWidth() / 2;
        int x = Math.max(0, Math.min(screenW - w, anchorX - w / 2));
        // LEFT and RIGHT put the bubble above the view here, whereas the library puts it beside
        // the view on that side.
        int y = position == Position.BOTTOM ? loc[1] + clickedView.getHeight() : loc[1] - h;
        bubbleLayout.lookX = anchorX - x;
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.TOP | Gravity.START;
        p.x = x;
        p.y = Math.max(0, y);
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }
}
