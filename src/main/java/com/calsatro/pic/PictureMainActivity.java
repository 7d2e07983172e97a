/*
 * Three tab fragments share one container; switchTab hides whichever exist, then shows or first
 * creates the chosen one, while tabs and currentTab record what is on screen. Launch and new
 * intents both go through switchTab with the tab_id extra, and the home entry list is built once
 * in onCreate.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.export.ExportFragment;
import app.picture.MineFragment;
import app.picture.OrdersFragment;

import com.renbetia.pic.ImageOrderComboActivity;

/**
 * The launcher: hosts the three tabs (0 MineFragment, 1 OrdersFragment, 2 ExportFragment, the home)
 * in one container, picked by {@link #switchTab(int)} or the extra {@code tab_id}. Under the home it
 * lists the screens nothing else starts.
 */
public class PictureMainActivity extends FragmentActivity {

    /** Effect codes RepairRecoveryActivity handles, with the titles it shows for them. */
    private static final String[] RECOVERY_CODES = {"13", "14", "16", "18", "19", "181", "182", "191", "192", "193"};
    /**
     * Parallel to RECOVERY_CODES: onCreate reads both with the same index, so an added code needs
     * its title at the same position.
     */
    private static final int[] RECOVERY_TITLES = {2131820818, 2131820641, 2131820811, 2131821339, 2131821338,
            2131821094, 2131820573, 2131820608, 2131820574, 2131821096};

    /**
     * Slots stay null until a tab is first shown; the slot index is the tab number.
     */
    private final Fragment[] tabs = new Fragment[3];
    private TextView[] tabButtons;
    private View homeEntries;
    /**
     * -1 means nothing is shown yet, so the first switchTab call never takes the same-tab early
     * return.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_main);
        // The button order must match the tab indices, since each button's position is the index
        // it passes to switchTab.
        tabButtons = new TextView[]{findViewById(R.id.main_tab_mine), findViewById(R.id.main_tab_orders), findViewById(R.id.main_tab_home)};
        for (int i = 0; i < tabButtons.length; i++) {
            final int index = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(index);
                }
            });
        }
        homeEntries = findViewById(R.id.home_entries);
        LinearLayout entryList = findViewById(R.id.home_entry_list);
        for (int i = 0; i < RECOVERY_CODES.length; i++) {
            Intent intent = new Intent(this, RepairRecoveryActivity.class);
            // Each entry carries its effect code, e.g. the first entry opens
            // RepairRecoveryActivity with businessMimeType "13".
            intent.putExtra("businessMimeType", RECOVERY_CODES[i]);
            addEntry(entryList, getString(RECOVERY_TITLES[i]), intent);
        }
        Intent clear = new Intent(this, RepairPaymentClearActivity.class);
        clear.putExtra("businessType", "6");
        clear.putExtra("businessMimeType", "65");
        addEntry(entryList, getString(R.string.export_title, getString(R.string.repair_word)), clear);
        addEntry(entryList, getString(R.string.order_files_entry),
                new Intent(this, ImageOrderComboActivity.class));

        // Without the extra the home tab, 2, opens.
        switchTab(getIntent().getIntExtra("tab_id", 2));
    }

    /** The one main screen (singleTask): the payment screens' tab_id picks its tab; a kept orders tab reloads. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing tab_id falls back to currentTab, which makes switchTab return early and leaves
        // the screen as it is.
        int tab = intent.getIntExtra("tab_id", currentTab);
        // Read before switchTab, which creates a missing fragment, so only an orders tab that
        // already existed is reloaded; the reload runs even when tab 1 was already shown and
        // switchTab returned early.
        boolean kept = tabs[1] != null;
        switchTab(tab);
        if (tab == 1 && kept) {
            ((OrdersFragment) tabs[1]).loadOrders();
        }
    }

    /** Keeps the folder grant the WeChat/QQ image lists ask for (SafUtils.launchTreePicker, 2842). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2842 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Persisting the grant keeps the chosen folder readable and writable after the app
            // restarts, without asking again.
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    private void addEntry(LinearLayout entryList, String title, final Intent intent) {
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_home_entry, entryList, false);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        entryList.addView(entry);
    }

    /** Shows tab 0 (mine), 1 (orders) or 2 (home); each fragment is made once and kept. */
    public void switchTab(int index) {
        if (index < 0 || index >= tabs.length || index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding every existing fragment first leaves only the chosen one visible.
        for (Fragment tab : tabs) {
            if (tab != null) {
                ft.hide(tab);
            }
        }
        if (tabs[index] == null) {
            tabs[index] = index == 0 ? new MineFragment() : index == 1 ? new OrdersFragment() : new ExportFragment();
            // For example switchTab(1) on first use hides the home fragment, creates
            // OrdersFragment and adds it; later calls only show it again.
            ft.add(R.id.main_fragment_container, tabs[index]);
        } else {
            ft.show(tabs[index]);
        }
        // commitNow applies the transaction before returning, so the fragment is attached before
        // currentTab and the buttons change and before onNewIntent calls loadOrders.
        ft.commitNow();
        currentTab = index;
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == index);
        }
        homeEntries.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }
}
