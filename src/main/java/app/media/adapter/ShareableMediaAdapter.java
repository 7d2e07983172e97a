/*
 * Backs a RecyclerView list of LocalMedia rows showing a name, a timestamp and a checkbox, with
 * behaviour set by the selectable flag. Checking a box posts an EventEntity on the shared EventBus
 * and updates selectedList in either mode. In selectable mode a row tap toggles the item the same
 * way. Otherwise a tap opens the file through FileUtils.openFile, and a long press sends it to a
 * fixed external activity in an ACTION_SEND intent whose stream URI comes from getShareUri.
 * setSelectedList seeds the selection, and refresh redraws the rows after mediaList changes.
 */
package app.media.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import b.c.a.rxbus.EventBus;
import app.util.AppInfoUtils;
import app.util.FileUtils;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareableMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The constructor replaces this with the caller's list itself, not a copy.
     */
    public List<LocalMedia> mediaList = new ArrayList<>();
    public List<LocalMedia> selectedList = new ArrayList<>();
    public boolean selectable;

    public ShareableMediaAdapter(Context context, List<LocalMedia> mediaList, boolean selectable) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_view, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Copies the given list so later changes to the caller's list don't alter the selection; a
     * null argument makes the loop throw.
     */
    public void setSelectedList(List<LocalMedia> list) {
        List<LocalMedia> newList = new ArrayList<>();
        for (LocalMedia media : list) {
            newList.add(media);
        }
        this.selectedList = newList;
    }

    /** Draws every row from the list. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Recreates an empty list if the field was nulled; callers get the live list that row
     * listeners change.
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
        try {
            // Reads the duration field as epoch milliseconds and formats it down to seconds. On
            // any exception the raw number is shown, and the checkbox state below is not restored.
            long time = mediaList.get(position).getDuration();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            date.setTime(time);
            sdf.format(date);
            itemHolder.dateText.setText(sdf.format(date));
            itemHolder.checkBox.setChecked(mediaList.get(position).isChecked());
        } catch (Exception e){
            itemHolder.dateText.setText(mediaList.get(position).getDuration() + "");
        }
        // Active in both modes. The checkbox has already toggled when onClick runs, so isChecked
        // is the new state; the contains checks prevent duplicate entries.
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
                // Without selection, a tap opens the file directly and posts no event.
                if (!selectable) {
                    FileUtils.openFile(context, mediaList.get(position).getPath());
                } else {
                    if (!itemHolder.checkBox.isChecked()) {
                        // setChecked does not trigger the checkbox's click listener, so its event
                        // and list update are repeated here.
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
            }
        });
        if (!selectable) {
            itemHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
                        // Activity. The explicit class name sends the share to one specific
                        // external activity. If that activity is missing or the URI can't be
                        // built, the exception is swallowed and nothing happens. Returning true
                        // still consumes the long press, so the tap handler does not also run.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(new File(mediaList.get(position).getPath())));
                        intent.setType("*/*");
                        intent.setClassName("com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Builds the stream URI for a shared file. Above API level M it uses FileProvider with the
     * authority formed from the package name plus ".provider"; that authority must match a
     * provider in the manifest whose paths cover the file, or getUriForFile throws. At M and below
     * it returns a plain file URI. For example, SDK_INT 23 takes the file branch because the test
     * is strictly greater, while 24 uses FileProvider.
     */
    public final Uri getShareUri(File file) {
        Uri shareUri;
        String authority = AppInfoUtils.getPackageName(context) + ".provider";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            shareUri = FileProvider.getUriForFile(context, authority, file);
        } else {
            shareUri = Uri.fromFile(file);
        }
        return shareUri;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    /**
     * Holds the row views looked up once at inflation so binding doesn't search the layout again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public TextView dateText;

        public CheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ImageView contentImage = itemView.findViewById(R.id.content_img_view);
            nameText = itemView.findViewById(R.id.media_name_txt);
            dateText = itemView.findViewById(R.id.media_time_txt);
            checkBox = itemView.findViewById(R.id.check_media_box);
        }
    }

}
