/*
 * A bubble popup shown below a clicked view, with up to ten option rows; each tap is reported to
 * one OptionListener as a digit string from "0" to "9". The constructor picks one of two layouts
 * depending on care mode and binds the rows through MenuHolder. It then hides or shows rows based
 * on the channel and a feature restriction. The instance registers with the event bus when
 * constructed and unregisters in dismiss. For the login and care-mode rows, the label is refreshed
 * from stored flags after the listener has run.
 */
package app.export;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.c.a.rxbus.EventBus;
import app.util.PermissionNames;
import app.util.FeatureUtils;
import app.util.KvStoreFacade;
import app.util.ResourceUtils;

import com.calsatro.pic.R;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.xujiaji.happybubble.Util;

public class ExportMenu extends BubbleDialog implements
        View.OnClickListener {

    /**
     * Kept for the string lookups in onClick.
     */
    public Context context;
    public MenuHolder views;
    /**
     * Null until setClickListener is called; while it is null, onClick ignores every tap.
     */
    public OptionListener optionListener;

    /**
     * The brand must be non-null, because equals is called on it directly.
     */
    public ExportMenu(Context context, String brand) {
        super(context);
        this.context = context;
        setTransParentBackground();
        setPosition(Position.BOTTOM);

        BubbleLayout bl = new BubbleLayout(context);
        bl.setBubbleColor(ResourceUtils.getColor(context, 2131099781));
        // The bubble's pointer is 18dp long and 24dp wide, with a 3dp corner radius; each is
        // converted to pixels for this context.
        bl.setLookLength(Util.dpToPx(context, 18));
        bl.setLookWidth(Util.dpToPx(context, 24));
        bl.setBubbleRadius(Util.dpToPx(context, 3));
        setBubbleLayout(bl);

        View view = null;
        // The layout is chosen once, at construction. Toggling care mode later only changes the
        // label text on this instance, not the layout.
        if (PermissionNames.isOldCareVersion()) {
            view = LayoutInflater.from(context).inflate(
                    2131492925, null);
        } else {
            view = LayoutInflater.from(context).inflate(
                    2131492924, null);
        }

        views = new MenuHolder(view);
        addContentView(view);

        // Checking first avoids registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        views.optionZero.setOnClickListener(this);
        views.optionOne.setOnClickListener(this);
        views.optionTwo.setOnClickListener(this);
        views.optionThree.setOnClickListener(this);
        views.optionFour.setOnClickListener(this);
        views.optionFive.setOnClickListener(this);
        views.optionSix.setOnClickListener(this);
        views.optionSeven.setOnClickListener(this);
        views.optionEight.setOnClickListener(this);
        views.optionNine.setOnClickListener(this);

        // Only this channel shows row six and sets the account label and hint from the stored
        // login flag. Other channels keep the layout's defaults.
        if (brand.equals("Vivo")) {
            views.optionSix.setVisibility(View.VISIBLE);

            if (KvStoreFacade.getBoolean("loginname_key10")) {
                views.accountLabel.setText(this.context.getString(2131820784));
                views.accountHint.setVisibility(View.GONE);
            } else {
                views.accountLabel.setText(this.context.getString(2131820781));
                views.accountHint.setVisibility(View.VISIBLE);
            }
        }

        // When restricted, rows zero and three are hidden, so their codes "0" and "3" can never be
        // sent.
        if (FeatureUtils.isRestricted()) {
            views.optionZero.setVisibility(View.GONE);
            views.optionThree.setVisibility(View.GONE);
        }
    }

    /**
     * The null checks let this run safely before the holder exists or with a layout that lacks the
     * label.
     */
    public void setOldCareLabel(String label) {
        if (views == null) return;
        TextView oldCareLabel = views.oldCareLabel;
        if (oldCareLabel == null) return;
        oldCareLabel.setText(label);
    }

    public void setAccountLabel(String label) {
        if (views == null) return;
        TextView accountLabel = views.accountLabel;
        if (accountLabel == null) return;
        accountLabel.setText(label);
    }

    /**
     * Unregisters after the base dismiss, so the bus no longer holds a reference to this popup
     * once it is closed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns "" instead of null when the holder or label is missing, so callers can call equals
     * on the result directly.
     */
    public String getOldCareLabel() {
        if (views == null) return "";
        TextView oldCareLabel = views.oldCareLabel;
        if (oldCareLabel == null) return "";
        return oldCareLabel.getText().toString();
    }

    public String getAccountLabel() {
        if (views == null) return "";
        TextView accountLabel = views.accountLabel;
        if (accountLabel == null) return "";
        return accountLabel.getText().toString();
    }

    /**
     * Uses INVISIBLE, which keeps the hint's space in the layout. The constructor and onClick use
     * GONE, which collapses it.
     */
    public void hideAccountHint() {
        if (views == null) return;
        TextView accountHint = views.accountHint;
        if (accountHint == null) return;
        accountHint.setVisibility(View.INVISIBLE);
    }

    public void setClickListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface OptionListener {
        void onSelect(String name);
    }

    /**
     * The listener runs before the label refresh, so each refreshed label reflects state the
     * listener just changed. For example, tapping row six while logged in lets ExportFragment
     * remove the login flag; getBoolean then returns false, so the label switches to the
     * logged-out text and the hint becomes visible.
     */
    @Override
    public void onClick(View view) {
        if (optionListener == null) return;

        switch (view.getId()) {
            case R.id.optionZero:
                optionListener.onSelect("0");
                break;
            case R.id.optionOne:
                optionListener.onSelect("1");
                break;
            case R.id.optionTwo:
                optionListener.onSelect("2");
                break;
            case R.id.optionThree:
                optionListener.onSelect("3");
                break;
            case R.id.optionFour:
                optionListener.onSelect("4");
                break;
            case R.id.optionFive:
                optionListener.onSelect("5");
                break;
            case R.id.optionSix:
                optionListener.onSelect("6");

                if (KvStoreFacade.getBoolean("loginname_key10")) {
                    views.accountLabel.setText(context.getString(2131820784));
                    views.accountHint.setVisibility(View.GONE);
                } else {
                    views.accountLabel.setText(context.getString(2131820781));
                    views.accountHint.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.optionSeven:
                optionListener.onSelect("7");
                break;
            case R.id.optionEight:
                optionListener.onSelect("8");
                break;
            case R.id.optionNine:
                // The same order applies to care mode: the listener flips the stored key first,
                // and the label then reads the new value.
                optionListener.onSelect("9");

                if (KvStoreFacade.getBoolean("isopenoldcareversion10")) {
                    views.oldCareLabel.setText(context.getString(2131820963));
                } else {
                    views.oldCareLabel.setText(context.getString(2131820965));
                }
                break;
        }
    }

    /**
     * Looks up every row and label once by ID, so onClick and the accessors never search the view
     * tree again.
     */
    public static class MenuHolder {
        public LinearLayout optionZero;
        public LinearLayout optionOne;
        public LinearLayout optionTwo;
        public LinearLayout optionThree;
        public LinearLayout optionFour;
        public LinearLayout optionFive;
        public LinearLayout optionSix;
        public TextView accountLabel;
        public TextView accountHint;
        public LinearLayout optionSeven;
        public LinearLayout optionEight;
        public LinearLayout optionNine;
        public TextView oldCareLabel;

        public MenuHolder(View view) {
            optionZero = (LinearLayout) view.findViewById(R.id.optionZero);
            optionOne = (LinearLayout) view.findViewById(R.id.optionOne);
            optionTwo = (LinearLayout) view.findViewById(R.id.optionTwo);
            optionThree = (LinearLayout) view.findViewById(R.id.optionThree);
            optionFour = (LinearLayout) view.findViewById(R.id.optionFour);
            optionFive = (LinearLayout) view.findViewById(R.id.optionFive);
            optionSix = (LinearLayout) view.findViewById(R.id.optionSix);
            accountLabel = (TextView) view.findViewById(R.id.accountLabel);
            accountHint = (TextView) view.findViewById(R.id.accountHint);
            optionSeven = (LinearLayout) view.findViewById(R.id.optionSeven);
            optionEight = (LinearLayout) view.findViewById(R.id.optionEight);
            optionNine = (LinearLayout) view.findViewById(R.id.optionNine);
            oldCareLabel = (TextView) view.findViewById(R.id.oldCareLabel);
        }
    }
}
