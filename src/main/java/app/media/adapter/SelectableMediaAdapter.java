/*
 * Backs a RecyclerView list of LocalMedia rows, each showing name, source name, size and a date
 * beside a checkbox. Checking a box or tapping a row posts an EventEntity on the shared EventBus
 * and updates selectedList, so listeners hear of each change as it happens while the adapter also
 * holds the current selection. The selectable flag decides which event code a row tap posts, hides
 * the path line when off, and makes long presses do nothing. setSelectedList seeds the selection,
 * and refresh redraws the rows after mediaList changes.
 */
package app.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.c.a.rxbus.EventBus;
import app.util.MediaUtils;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectableMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The constructor replaces this with the caller's list itself rather than a copy, so edits the
     * caller makes to that list appear after refresh.
     */
    public List<LocalMedia> mediaList = new ArrayList<>();
    public List<LocalMedia> selectedList = new ArrayList<>();
    public boolean selectable;

    public SelectableMediaAdapter(Context context, List<LocalMedia> mediaList, boolean selectable) {
        this.context = context;
        this.mediaList = mediaList;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_view, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Copies the given list, so later changes to the caller's list don't alter the selection; the
     * argument must not be null, or the loop throws.
     */
    public void setSelectedList(List<LocalMedia> list) {
        List<LocalMedia> newList = new ArrayList<>();
        for (LocalMedia media : list) {
            newList.add(media);
        }
        this.selectedList = newList;
    }

    /** Redraws every row from the list. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Recreates an empty list if the field was set to null. The list returned is the live one that
     * the row listeners add to and remove from.
     */
    public List<LocalMedia> getSelectedList() {
        if (selectedList == null) {
            selectedList = new ArrayList<LocalMedia>();
        }
        return selectedList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.nameText.setText(mediaList.get(position).getName());
        itemHolder.pathText.setText(MediaUtils.sourceName(mediaList.get(position).getPath()));
        itemHolder.sizeText.setText(MediaUtils.formatSize(mediaList.get(position).getByteSize()));
        // Non-selectable rows hide the source-name line.
        if (!selectable) {
            itemHolder.pathText.setVisibility(View.GONE);
        }
        try {
            // Reads the duration field as epoch milliseconds and formats it as year, month and
            // day. If anything throws, the raw number is shown instead, and the checkbox restore
            // below is skipped too.
            long time = mediaList.get(position).getDuration();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = new Date();
            date.setTime(time);
            sdf.format(date);
            itemHolder.dateText.setText(sdf.format(date));
            itemHolder.checkBox.setChecked(mediaList.get(position).isChecked());
        } catch (Exception e) {
            itemHolder.dateText.setText(mediaList.get(position).getDuration() + "");
        }
        // A CheckBox toggles itself before onClick runs, so isChecked already reports the new
        // state here. The contains checks keep selectedList free of duplicates, and removal
        // matches by equals.
        itemHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2826: 选中, 2827: 取消选中
                if (itemHolder.checkBox.isChecked()) {
                    EventEntity msgEvent = new EventEntity(2826, null, mediaList.get(position));
                    EventBus.getDefault().post(msgEvent);
                    if (!selectedList.contains(mediaList.get(position))) selectedList.add(mediaList.get(position));
                } else {
                    EventEntity msgEvent = new EventEntity(2827, null, mediaList.get(position));
                    EventBus.getDefault().post(msgEvent);
                    if (selectedList.contains(mediaList.get(position))) selectedList.remove(mediaList.get(position));
                }
            }
        });
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Which event code is posted depends only on the selectable flag; the toggle below
                // then runs in both modes.
                if (!selectable) {
                    EventEntity msgEvent = new EventEntity(2839, null, mediaList.get(position));
                    EventBus.getDefault().post(msgEvent);
                } else {
                    EventEntity msgEvent = new EventEntity(2838, null, mediaList.get(position));
                    EventBus.getDefault().post(msgEvent);
                }
                if (!itemHolder.checkBox.isChecked()) {
                    // setChecked does not fire the checkbox's OnClickListener, so the same event
                    // and list update are repeated here by hand.
                    itemHolder.checkBox.setChecked(true);
                    EventEntity msgEvent = new EventEntity(2826, null, mediaList.get(position));
                    EventBus.getDefault().post(msgEvent);
                    if (!selectedList.contains(mediaList.get(position))) selectedList.add(mediaList.get(position));
                } else {
                    itemHolder.checkBox.setChecked(false);
                    EventEntity msgEvent = new EventEntity(2827, null, mediaList.get(position));
                    EventBus.getDefault().post(msgEvent);
                    if (selectedList.contains(mediaList.get(position))) selectedList.remove(mediaList.get(position));
                }
            }
        });
        // Returning true consumes the long press, so the row's click handler does not also run on
        // release.
        if (!selectable) {
            itemHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 仅消费长按事件
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position
        // and every row inflates its own view.
        return position;
    }

    /**
     * Holds the views looked up once per inflated row, so binding does no repeated findViewById
     * calls.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public TextView dateText;
        public TextView pathText;
        public TextView sizeText;

        public CheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ImageView contentImage = itemView.findViewById(R.id.content_img_view);
            nameText = itemView.findViewById(R.id.media_name_txt);
            dateText = itemView.findViewById(R.id.media_date_txt);
            pathText = itemView.findViewById(R.id.media_path_txt);
            sizeText = itemView.findViewById(R.id.media_size_txt);
            checkBox = itemView.findViewById(R.id.check_media_box);
        }
    }

}
