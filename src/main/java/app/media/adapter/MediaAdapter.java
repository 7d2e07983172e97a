/*
 * Backs a RecyclerView grid of LocalMedia items, with an optional leading camera slot, and keeps
 * the list of picked items that it reports to an OnPhotoSelectChangedListener. onBindViewHolder
 * fills a cell, loads its thumbnail with Glide and wires its click handlers. A tap either hands
 * the item to the listener's onItemClick or toggles selection through handleImageClick or
 * handleVideoClick. The toggle enforces a single media type and maxCount, renumbers the picks,
 * animates the image and calls notifyItemChanged so the cell is rebound. Picked items are matched
 * by path, not by identity, and each item's position field holds the adapter position it was last
 * bound at, so later refreshes can target its cell.
 */
package app.media.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppInfoUtils;
import app.util.DateUtils;
import app.util.FeatureUtils;
import app.util.SafUtils;
import app.util.MediaUtils;
import app.util.SoundUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import android.view.animation.AnimationUtils;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.calsatro.pic.R;
import com.calsatro.pic.config.PictureSelectionConfig;
import com.calsatro.pic.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：媒体选择适配器
 * 
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating rows, Glide requests, resources, toasts and starting the share activity.
     */
    private   Context context;
    /**
     * A value of 1 means single pick: handleImageClick and handleVideoClick clear the previous
     * pick before adding a new one. In that mode, taps on selectType 2 and 3 items also go to
     * onItemClick.
     */
    private int selectionMode;
    /**
     * When true, getItemCount adds one, and every binding and click subtracts one from the
     * position to index images.
     */
    private   boolean showCamera = true;
    private   boolean needsReset;
    /**
     * Upper bound on selectedMedia.size(), checked only when adding a pick.
     */
    private   int maxCount;
    private   boolean clickPreview;
    private   boolean previewEnabled ;
    private   boolean editEnabled ;
    /**
     * Gates both the number text on each cell and the renumbering in renumberSelected.
     */
    private   boolean showNumber;
    /**
     * Loaded once and replayed on selectNum each time a cell is selected with animation.
     */
    private   Animation selectAnimation;
    /**
     * The items shown, in display order. setImages may replace it with any list, and getImages
     * puts back an empty list if it finds null.
     */
    private List<LocalMedia> images = new ArrayList<>();
    /**
     * Picks in the order they were made. While showNumber is on, each entry's num is its 1-based
     * index here.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private OnPhotoSelectChangedListener listener;
    /**
     * If either override dimension is above zero, thumbnails use Glide's override; otherwise they
     * use sizeMultiplier(thumbnailScale).
     */
    private int overrideWidth;
    private int overrideHeight;
    private  PictureSelectionConfig config;
    private  boolean useGridSpan;
    private  boolean playSound;
    private  float thumbnailScale;
    /**
     * Compared with AppConfig.getFileMode(); when equal, cells show a fixed drawable instead of a
     * loaded thumbnail.
     */
    private  int pictureMode;
    /**
     * Gates growView and shrinkView only; the tint and select animation run regardless.
     */
    private  boolean animateSelection;
    /**
     * Enables the long-press share, which only image cells get.
     */
    private  boolean shareEnabled;

    /**
     * Settings are copied from config once, so later edits to config are not seen. The exceptions
     * are itemStyle, iconMode and showCamera, which are read from config at bind or click time.
     * The defaults set first are all overwritten a few lines later.
     */
    public MediaAdapter(Context context, PictureSelectionConfig config, boolean shareEnabled) {
        this.selectionMode = 2;
        this.previewEnabled = false;
        this.editEnabled = false;
        this.context = context;
        this.config = config;
        this.selectionMode = config.selectionMode;
        this.showCamera = config.showCamera;
        this.maxCount = config.maxSelectNum;
        this.clickPreview = config.clickPreview;
        this.previewEnabled = config.previewEnabled;
        this.editEnabled = config.editEnabled;
        this.showNumber = config.showNumber;
        this.overrideWidth = config.overrideWidth;
        this.overrideHeight = config.overrideHeight;
        this.playSound = config.playSound;
        this.thumbnailScale = config.thumbnailScale;
        this.pictureMode = config.chooseMode;
        this.animateSelection = config.animateSelection;
        this.shareEnabled = shareEnabled;
        this.useGridSpan = FeatureUtils.useGridSpan();
        this.selectAnimation = AnimationUtils.loadAnimation(context, R.anim.modal_in);
    }

    /**
     * This one listener receives both the selection-change and item-click callbacks.
     */
    public void setOnPhotoSelectChangedListener(OnPhotoSelectChangedListener listener) {
        this.listener = listener;
    }

    public List<LocalMedia> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    /**
     * Redraws every cell. The selection is left alone, so an item in the new list whose path
     * matches a pick still shows as picked.
     */
    public void setImages(List<LocalMedia> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Copies the caller's list, so later changes to it don't reach the adapter; a null argument
     * throws in the loop. It then renumbers the picks and reports the adapter's own list to the
     * listener.
     */
    public void setSelectedMedia(List<LocalMedia> selection) {
        List<LocalMedia> selectedImages = new ArrayList<>();
        for (LocalMedia media : selection) {
            selectedImages.add(media);
        }
        this.selectedMedia = selectedImages;
        renumberSelected();
        if (this.listener != null) {
            this.listener.onSelectionChanged(this.selectedMedia);
        }
    }

    /** Redraws the cell at this adapter position. */
    public void refreshPosition(int position) {
        notifyItemChanged(position);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the selection without
     * any redraw.
     */
    public List<LocalMedia> getSelectedMedia() {
        if (this.selectedMedia == null) {
            this.selectedMedia = new ArrayList<>();
        }
        return this.selectedMedia;
    }

    /**
     * Type 3 is returned only when grid span is off, itemStyle is "11", the index is not negative,
     * position is below 8 and the name lacks the prefix "RCVFLS". Example with showCamera on:
     * position 0 gives index -1 and type 2, position 5 checks images[4], and any position of 8 or
     * more is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (useGridSpan) {
            return 2;
        }
        // The camera slot, when shown, takes position 0, so an item's index is position - 1.
        int index = showCamera ? position - 1 : position;
        if (config.itemStyle.equals("11")) {
            if (index >= 0 && position < 8 && !images.get(index).getName().startsWith("RCVFLS")) {
                return 3;
            }
        }
        return 2;
    }

    /**
     * Type 3 inflates its own layout into a VideoViewHolder; every other type gets an
     * ImageViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 3) {
            itemView = LayoutInflater.from(context).inflate(2131492984, parent, false);
            return new VideoViewHolder(itemView);
        }
        itemView = LayoutInflater.from(context).inflate(2131492983, parent, false);
        return new ImageViewHolder(itemView);

    }

    @Override
    public int getItemCount() {
        if (showCamera)
            return images.size() + 1;
        return images.size();
    }

    /**
     * Both branches follow the same steps; only the image branch has the edit icon and the
     * long-press share. The outer try means an exception leaves the cell part-bound and only logs
     * it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = 0;
        try {
            itemType = getItemViewType(position);
            if (itemType == 3) {
                VideoViewHolder v = (VideoViewHolder) holder;
                LocalMedia m = images.get(showCamera ? position - 1 : position);
                // The recorded position is what renumberSelected and clearSelectedMedia later pass
                // to notifyItemChanged.
                m.position = v.getAdapterPosition();
                String path = m.getPath();
                String pictureType = m.getPictureType();
                if (showNumber) {
                    updateSelectNumber(v, m);
                }
                // Passing false keeps a plain rebind from replaying the select animation. The
                // unselected branch also resets the tint and scale left on a recycled holder.
                setItemSelected(v, isSelectedMedia(m), false);
                int selectType = AppConfig.getMediaType(pictureType);
                boolean hasOverlay = AppConfig.hasOverlay(pictureType);
                v.sizeText.setText(MediaUtils.formatSizeWithPadding(m.getByteSize()));
                v.mimeTag.setVisibility(hasOverlay ? View.VISIBLE : View.GONE);
                // In file mode the duration text is forced visible and gets a different leading
                // icon; the same check below swaps the thumbnail for a fixed drawable.
                if (this.pictureMode == AppConfig.getFileMode()) {
                    v.durationText.setVisibility(View.VISIBLE);
                    Drawable icon = ContextCompat.getDrawable(this.context, 2131230943);
                    StringUtil.setCompoundDrawable(v.durationText, icon, 0);
                } else {
                    Drawable icon = ContextCompat.getDrawable(this.context, 2131231006);
                    StringUtil.setCompoundDrawable(v.durationText, icon, 0);
                }
                boolean shortVideo = AppConfig.isShortVideo(m);
                v.durationTag.setVisibility(shortVideo ? View.VISIBLE : View.GONE);
                long duration = m.getDuration();
                v.durationText.setText(DateUtils.formatDuration(duration));
                if (pictureMode == AppConfig.getFileMode()) {
                    v.image.setImageResource(2131230809);
                } else {
                    RequestOptions options = new RequestOptions();
                    // Example: overrideWidth 200 and overrideHeight 0 give override(200, 0). With
                    // both at zero and thumbnailScale 0.5, Glide loads at half the view's size.
                    if (this.overrideWidth > 0 || this.overrideHeight > 0) {
                        options.override(this.overrideWidth, this.overrideHeight);
                    } else {
                        options.sizeMultiplier(this.thumbnailScale);
                    }
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    options.centerCrop();
                    options.placeholder(2131230883);
                    // A failed Glide call is swallowed so the rest of the binding still runs.
                    try {
                        RequestBuilder<Bitmap> builder = Glide.with(this.context).asBitmap();
                        builder = builder.load(path);
                        builder = builder.apply(options);
                        builder.into(v.image);
                    } catch (Exception e) {
                    }
                }
                // clickArea always toggles selection and never opens preview. It is wired only
                // when at least one of these flags lets a tap on the cell itself go to onItemClick
                // instead.
                if (clickPreview || previewEnabled || editEnabled)
                    v.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Existence is checked at tap time, so a file removed after binding
                            // shows a toast for its type instead of changing the selection.
                            if (!SafUtils.pathExists(MediaAdapter.this.context, path)) {
                                ToastUtils.showToast(context, AppConfig.getMissingFileMessage(context, selectType));
                            } else {
                                handleVideoClick(v, m);
                            }
                        }
                    });
                v.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SafUtils.pathExists(MediaAdapter.this.context, path)) {
                            ToastUtils.showToast(context, AppConfig.getMissingFileMessage(context, selectType));
                        } else {

                            // Uses the position captured when the cell was bound. Example with
                            // showCamera on: a cell bound at position 3 reports index 2.
                            int realPosition = showCamera ? position - 1 : position;
                            // selectType 1 goes to onItemClick when clickPreview is on. Type 2
                            // goes there when previewEnabled is on or in single mode, and type 3
                            // when editEnabled is on or in single mode. Everything else toggles
                            // selection.
                            if ((selectType == 1 && clickPreview) || ((selectType == 2 && (previewEnabled || selectionMode == 1)) || (selectType == 3 && (editEnabled || selectionMode == 1)))) {
                                listener.onItemClick(m, realPosition);
                            } else {
                                handleVideoClick(v, m);
                            }
                        }
                    }
                });
            } else {
                ImageViewHolder v = (ImageViewHolder) holder;
                LocalMedia m = images.get(showCamera ? position - 1 : position);
                m.position = v.getAdapterPosition();
                String path = m.getPath();
                String pictureType = m.getPictureType();
                if (showNumber) {
                    updateSelectNumber(v, m);
                }
                setItemSelected(v, isSelectedMedia(m), false);
                int selectType = AppConfig.getMediaType(pictureType);
                boolean hasOverlay = AppConfig.hasOverlay(pictureType);
                // Shown for iconMode "2"; this code never hides the icon.
                if (config.iconMode.equals("2")) {
                    v.editIcon.setVisibility(View.VISIBLE);
                }

                v.sizeText.setText(MediaUtils.formatSizeWithPadding(m.getByteSize()));
                v.mimeTag.setVisibility(hasOverlay ? View.VISIBLE : View.GONE);
                if (pictureMode == AppConfig.getFileMode()) {
                    v.durationText.setVisibility(View.VISIBLE);
                    Drawable icon = ContextCompat.getDrawable(this.context, 2131230943);
                    StringUtil.setCompoundDrawable(v.durationText, icon, 0);
                } else {
                    Drawable icon = ContextCompat.getDrawable(this.context, 2131231006);
                    StringUtil.setCompoundDrawable(v.durationText, icon, 0);
                }
                boolean shortVideo = AppConfig.isShortVideo(m);
                v.durationTag.setVisibility(shortVideo ? View.VISIBLE : View.GONE);
                long duration = m.getDuration();
                v.durationText.setText(DateUtils.formatDuration(duration));
                if (pictureMode == AppConfig.getFileMode()) {
                    v.image.setImageResource(2131230809);
                } else {
                    RequestOptions options = new RequestOptions();
                    if (this.overrideWidth > 0 || this.overrideHeight > 0) {
                        options.override(this.overrideWidth, this.overrideHeight);
                    } else {
                        options.sizeMultiplier(this.thumbnailScale);
                    }
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    options.centerCrop();
                    options.placeholder(2131230883);
                    try {
                        RequestBuilder<Bitmap> builder = Glide.with(this.context).asBitmap();
                        builder = builder.load(path);
                        builder = builder.apply(options);
                        builder.into(v.image);
                    } catch (Exception e) {
                    }
                }
                if (clickPreview || previewEnabled || editEnabled) {
                    v.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!SafUtils.pathExists(MediaAdapter.this.context, path)) {
                                ToastUtils.showToast(context, AppConfig.getMissingFileMessage(context, selectType));
                            } else {
                                handleImageClick(v, m);
                            }
                        }
                    });
                }
                v.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!SafUtils.pathExists(MediaAdapter.this.context, path)) {
                            ToastUtils.showToast(context, AppConfig.getMissingFileMessage(context, selectType));
                        } else {

                            int realPosition = showCamera ? position - 1 : position;
                            if ((selectType == 1 && clickPreview) || ((selectType == 2 && (previewEnabled || selectionMode == 1)) || (selectType == 3 && (editEnabled || selectionMode == 1)))) {
                                listener.onItemClick(m, realPosition);
                            } else {
                                handleImageClick(v, m);
                            }
                        }
                    }
                });
                // On Android 7.0 and later a FileProvider content URI is built with the authority
                // packageName + ".provider", which the manifest must declare. Older versions use a
                // plain file URI.
                if (this.shareEnabled) {
                    v.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try {
                                File f = new File(path);

                                Uri uri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(MediaAdapter.this.context, AppInfoUtils.getPackageName(MediaAdapter.this.context) + ".provider", f);
                                } else {
                                    uri = Uri.fromFile(f);
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // Needed when context is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("*/*");
                                // The send goes to one fixed activity of one explicit package
                                // rather than a chooser. If that package is missing, the exception
                                // is swallowed.
                                intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                                MediaAdapter.this.context.startActivity(intent);
                            } catch (Exception e) {
                            }
                            // Returning true consumes the long press even if sending failed, so
                            // the ordinary click does not also fire.
                            return true;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The current state is read from the holder's selectNum rather than from selectedMedia, so the
     * holder must have been bound for this media. The type of the first pick decides which types
     * may join, and a mismatch is refused with a toast.
     */
    private void handleImageClick(ImageViewHolder holder, LocalMedia media) {
        boolean isSelected = holder.selectNum.isSelected();
        String currentType = "";
        if (selectedMedia.size() > 0) {
            LocalMedia firstSelected = this.selectedMedia.get(0);
            currentType = firstSelected.getPictureType();
        }
        if (!TextUtils.isEmpty(currentType)) {
            boolean typeMismatch = !AppConfig.isSameType(currentType, media.getPictureType());
            if (typeMismatch) {
                ToastUtils.showToast(context, context.getString(2131821056));
                return;
            }
        }
        // The cap blocks only additions. Example with maxCount 9 and nine picks: tapping an
        // unpicked cell shows a toast, while tapping a picked one still removes it. The message
        // depends on whether the first pick's type starts with "image".
        if (selectedMedia.size() >= maxCount && !isSelected) {
            String message;
            if (currentType.startsWith("image")) {
                message = context.getString(2131820956, maxCount);
            } else {
                message = context.getString(2131820957, maxCount);
            }
            ToastUtils.showToast(context, message);
            return;
        }
        // Removes the first entry with the same path. The break is required because removing
        // inside a for-each would make the next iteration throw ConcurrentModificationException.
        if (isSelected) {
            for (LocalMedia item : this.selectedMedia) {
                try {
                    if (item.getPath().equals(media.getPath())) {
                        this.selectedMedia.remove(item);
                        renumberSelected();
                        shrinkView(holder.image);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (selectionMode == 1) {
                clearSelectedMedia();
            }
            this.selectedMedia.add(media);
            // The new pick's number is the list size after adding; a third pick gets 3.
            media.setNum(selectedMedia.size());
            SoundUtils.playSoundEffect(context, playSound);
            growView(holder.image);
        }
        // Rebinding the cell refreshes its number. The explicit setItemSelected call then plays
        // the select animation, which a rebind skips.
        notifyItemChanged(holder.getAdapterPosition());
        setItemSelected(holder, !isSelected, true);
        if (listener != null) {
            listener.onSelectionChanged(selectedMedia);
        }
    }

    /**
     * Video-holder twin of handleImageClick with identical rules, so changes must be made in both.
     */
    private void handleVideoClick(VideoViewHolder holder, LocalMedia media) {
        boolean isSelected = holder.selectNum.isSelected();
        String currentType = "";
        if (selectedMedia.size() > 0) {
            LocalMedia firstSelected = this.selectedMedia.get(0);
            currentType = firstSelected.getPictureType();
        }
        if (!TextUtils.isEmpty(currentType)) {
            boolean typeMismatch = !AppConfig.isSameType(currentType, media.getPictureType());
            if (typeMismatch) {
                ToastUtils.showToast(context, context.getString(2131821056));
                return;
            }
        }
        if (selectedMedia.size() >= maxCount && !isSelected) {
            String message;
            if (currentType.startsWith("image")) {
                message = context.getString(2131820956, maxCount);
            } else {
                message = context.getString(2131820957, maxCount);
            }
            ToastUtils.showToast(context, message);
            return;
        }
        if (isSelected) {
            for (LocalMedia item : this.selectedMedia) {
                try {
                    if (item.getPath().equals(media.getPath())) {
                        this.selectedMedia.remove(item);
                        renumberSelected();
                        shrinkView(holder.image);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (selectionMode == 1) {
                clearSelectedMedia();
            }
            this.selectedMedia.add(media);
            media.setNum(selectedMedia.size());
            SoundUtils.playSoundEffect(context, playSound);
            growView(holder.image);
        }
        notifyItemChanged(holder.getAdapterPosition());
        setItemSelected(holder, !isSelected, true);
        if (listener != null) {
            listener.onSelectionChanged(selectedMedia);
        }
    }

    /**
     * Clears the text first so an unpicked recycled cell shows no number. For a matching pick, it
     * copies the pick's num into the bound item and writes the item's position back into the pick,
     * so renumberSelected can notify the right cell. The loop doesn't stop at a match, so with
     * duplicate paths the last match wins.
     */
    private void updateSelectNumber(ImageViewHolder holder, LocalMedia media) {
        holder.selectNum.setText("");
        for (LocalMedia item : selectedMedia) {
            try {
                if (item.getPath().equals(media.getPath())) {
                    media.setNum(item.getNum());
                    item.setPosition(media.getPosition());
                    holder.selectNum.setText(String.valueOf(media.getNum()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Video-holder twin of the updateSelectNumber above.
     */
    private void updateSelectNumber(VideoViewHolder viewHolder, LocalMedia m) {
        viewHolder.selectNum.setText("");
        for (LocalMedia media : this.selectedMedia) {
            try {
                if (media.getPath().equals(m.getPath())) {
                    m.setNum(media.getNum());
                    media.setPosition(m.getPosition());
                    viewHolder.selectNum.setText(String.valueOf(m.getNum()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Numbers the picks 1..n in list order and notifies each one's last bound position. Example:
     * with picks A, B, C, removing B leaves A as 1 and C as 2.
     */
    private void renumberSelected() {
        if (showNumber) {
            int size = selectedMedia.size();
            for (int i = 0; i < size; i++) {
                LocalMedia media = selectedMedia.get(i);
                media.setNum(i + 1);
                notifyItemChanged(media.position);
            }
        }
    }

    /**
     * Compares by path. Any exception from a comparison, such as a null path, is skipped and
     * counts as no match.
     */
    public boolean isSelectedMedia(LocalMedia media) {
        for (LocalMedia item : this.selectedMedia) {
            try {
                if (item.getPath().equals(media.getPath())) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Only the first pick's cell is notified before the list is emptied.
     */
    private void clearSelectedMedia() {
        if (this.selectedMedia != null && this.selectedMedia.size() > 0) {
            this.needsReset = true;
            LocalMedia media = this.selectedMedia.get(0);
            int mediaPosition;
            if (this.config.showCamera || this.needsReset) {
                mediaPosition = media.position;
            } else {
                mediaPosition = 0;
                if (media.position > 0) {
                    mediaPosition = media.position - 1;
                }
            }
            notifyItemChanged(mediaPosition);
            this.selectedMedia.clear();
        }
    }

    /**
     * Both branches set a color filter so a recycled holder never keeps the previous tint; the
     * unselected one also undoes growView's scale.
     */
    public void setItemSelected(VideoViewHolder viewHolder, boolean isSelected, boolean shouldAnimate) {
        viewHolder.selectNum.setSelected(isSelected);
        if (isSelected) {
            // 动画
            if (shouldAnimate) {
                if (this.selectAnimation != null)
                    viewHolder.selectNum.startAnimation(this.selectAnimation);
            }
            viewHolder.image.setColorFilter(ContextCompat.getColor(this.context, 2131099818), PorterDuff.Mode.SRC_ATOP);
        } else {
            viewHolder.image.setColorFilter(ContextCompat.getColor(this.context, 2131099817), PorterDuff.Mode.SRC_ATOP);
            viewHolder.image.setScaleX(1.0f);
            viewHolder.image.setScaleY(1.0f);
        }
    }

    /**
     * onSelectionChanged receives the adapter's live list. onItemClick receives the item and its
     * index into images, with the camera slot already subtracted.
     */
    public interface OnPhotoSelectChangedListener {
        void onSelectionChanged(List<LocalMedia> selectedList);

        void onItemClick(LocalMedia media, int position);
    }

    /**
     * Scales from 1.0 to 1.12 over 450 ms, and only when animateSelection is on. The image is left
     * enlarged until its cell is shown unselected.
     */
    private void growView(ImageView imageView) {
        if (this.animateSelection) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{1.0f, 1.12f}), ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{1.0f, 1.12f})});
            set.setDuration(450);
            set.start();
        }
    }

    /**
     * Reverse of growView, from 1.12 back to 1.0 over 450 ms. It always starts at 1.12, whatever
     * the current scale is.
     */
    private void shrinkView(ImageView imageView) {
        if (animateSelection) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{1.12f, 1.0f}), ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{1.12f, 1.0f})});
            set.setDuration(450);
            set.start();
        }
    }

    /**
     * Image-holder twin of the VideoViewHolder overload above, with the same tint and scale rules.
     */
    public void setItemSelected(ImageViewHolder holder, boolean selected, boolean animated) {
        holder.selectNum.setSelected(selected);
        if (selected) {
            if (animated && this.selectAnimation != null) {
                holder.selectNum.startAnimation(this.selectAnimation);
            }
            holder.image.setColorFilter(ContextCompat.getColor(this.context, 2131099818), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.image.setColorFilter(ContextCompat.getColor(this.context, 2131099817), PorterDuff.Mode.SRC_ATOP);
            holder.image.setScaleX(1.0f);
            holder.image.setScaleY(1.0f);
        }
    }

    /**
     * Holds the cell's views, found once per inflate. Its itemView field holds the same view as
     * RecyclerView's own itemView.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image, editIcon;
        TextView selectNum;
        TextView mimeTag, durationText, durationTag;
        View itemView;
        TextView sizeText;
        LinearLayout clickArea;

        ImageViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.img);
            selectNum = itemView.findViewById(R.id.select_num);
            clickArea = itemView.findViewById(R.id.click_area);
            durationText = itemView.findViewById(R.id.duration_text);
            mimeTag = itemView.findViewById(R.id.mime_tag);
            durationTag = itemView.findViewById(R.id.duration_tag);
            sizeText = itemView.findViewById(R.id.size_text);
            editIcon = itemView.findViewById(2131296520);
        }
    }

    /**
     * Same as ImageViewHolder but without the edit icon.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView selectNum;
        TextView mimeTag, durationText, durationTag;
        View itemView;
        TextView sizeText;
        LinearLayout clickArea;

        VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.img);
            selectNum = itemView.findViewById(R.id.select_num);
            clickArea = itemView.findViewById(R.id.click_area);
            durationText = itemView.findViewById(R.id.duration_text);
            mimeTag = itemView.findViewById(R.id.mime_tag);
            durationTag = itemView.findViewById(R.id.duration_tag);
            sizeText = itemView.findViewById(R.id.size_text);
            // looked up but not kept
            TextView labelText = itemView.findViewById(2131296888);
        }
    }


}
