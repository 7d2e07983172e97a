/*
 * Binds a fixed list of menu entries into grid cells and sends each tap, along with the activity
 * and context given at construction, to ImagePicker.onMenuClick. The adapter keeps the list it was
 * given, not a copy, so changes to that list only show once the owner notifies the adapter.
 */
package app.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImagePicker;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.NineGridMenu;

import java.util.List;

/** The export home's grid: icon and title per menu; a tap hands the menu to ImagePicker. */
public class NineGridAdapter extends RecyclerView.Adapter<NineGridAdapter.MenuHolder> {
    private final Activity activity;
    private final Context context;
    private final List<NineGridMenu> menus;

    public NineGridAdapter(Activity activity, Context context, List<NineGridMenu> menus) {
        this.activity = activity;
        this.context = context;
        this.menus = menus;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds the cell itself.
        return new MenuHolder(LayoutInflater.from(context).inflate(R.layout.item_nine_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        final NineGridMenu menu = menus.get(position);
        holder.icon.setImageResource(menu.getIcon());
        holder.title.setText(menu.getTitle());
        // Each bind sets a new listener that replaces the one for the cell's previous menu, so a
        // recycled cell always opens the menu it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.onMenuClick(activity, context, menu);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * Looks its two views up once per inflated cell, so that each bind reuses them.
     */
    static class MenuHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        MenuHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_icon);
            title = itemView.findViewById(R.id.menu_title);
        }
    }
}
