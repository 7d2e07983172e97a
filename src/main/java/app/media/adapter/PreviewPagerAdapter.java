/*
 * Builds the pages of a swipeable media preview: each page inflates one layout with a zoomable
 * photo view, a tiled large-image view and a play icon, and fills it from the LocalMedia at that
 * position. instantiateItem first picks a file path from the item's cut and compressed flags. It
 * then loads that path through Glide, either as an animated GIF into the photo view or as a
 * 480x800 bitmap that goes to the photo view or, for long images, to displayLongImage. Taps on
 * either image view go to the optional TapListener, and the play icon, shown only for video types,
 * hands the path to FileUtils.openFile. The inflated page view is itself the key the pager tracks,
 * which is why isViewFromObject compares identity and destroyItem removes it directly.
 */
package app.media.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.config.AppConfig;
import app.util.FileUtils;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.calsatro.pic.R;
import com.calsatro.pic.entity.LocalMedia;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    public List<LocalMedia> mediaList;
    public Context context;
    public TapListener listener;

    public PreviewPagerAdapter(List<LocalMedia> list, Context context, TapListener listener) {
        this.mediaList = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an exception.
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.page_preview_image, container, false);
        PhotoView imageView = contentView.findViewById(R.id.photo_view_image);
        SubsamplingScaleImageView longImage = contentView.findViewById(R.id.long_scale_image);
        ImageView playIcon = contentView.findViewById(R.id.icon_play);
        // A null entry still produces a page, which is added and returned below but keeps the
        // layout's default content.
        LocalMedia media = mediaList.get(position);
        if (media != null) {
            String mediaSource;
            String pictureType = media.getPictureType();
            // Videos still run through the image loading below with the same path; the icon is
            // only an overlay that opens the file.
            if (pictureType.startsWith("video")) {
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.GONE);
            }
            // The second condition reduces to !isCompressed, because the first branch already took
            // cut items, so it matches items that are neither cut nor compressed. For example,
            // cut=true and compressed=true fails both tests and uses the compress path.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过,并且没压缩的
                mediaSource = media.getCutPath();
            } else if (!media.isCompressed() && !(media.isCut() && media.isCompressed())) {
                // 显示原图(没裁剪并没压缩过)
                mediaSource = media.getPath();
            } else {
                // 压缩过,或者裁剪同时压缩过,则取压缩路径为准
                mediaSource = media.getCompressPath();
            }
            boolean isGif = AppConfig.isGif(pictureType);
            boolean isLongImage = AppConfig.isLongImage(media);
            // Only non-GIF long images switch to the tiled view; a long GIF stays in the photo
            // view so it can animate there.
            imageView.setVisibility(isLongImage && !isGif ? View.GONE : View.VISIBLE);
            longImage.setVisibility(isLongImage && !isGif ? View.VISIBLE : View.GONE);
            // A compressed GIF falls through to the bitmap branch and shows as a still frame.
            if (isGif && !media.isCompressed()) {
                // 处理gif图
                RequestOptions options = new RequestOptions()
                        .override(480, 800)
                        .priority(Priority.HIGH)//优先级
                        .diskCacheStrategy(DiskCacheStrategy.NONE);//缓存策略
                // Decoded to a 480x800 target size with no disk caching, then played in the photo
                // view.
                RequestBuilder<GifDrawable> requestBuilder = Glide.with(contentView.getContext())
                        .asGif();//load gif image
                requestBuilder = requestBuilder.load(mediaSource);//加载路径
                requestBuilder = requestBuilder.apply(options);
                requestBuilder.into(imageView);//加载控件
            } else {
                // 非gif图或已压缩,按位图加载显示
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                RequestBuilder<Bitmap> requestBuilder = Glide.with(contentView.getContext())
                        .asBitmap();
                requestBuilder = requestBuilder.load(mediaSource);
                requestBuilder = requestBuilder.apply(options);
                // The target asks for a 480x800 bitmap, so Glide downsamples large sources before
                // onResourceReady chooses the view; the tiled view therefore gets this decoded
                // bitmap, not the original file.
                requestBuilder.into(new SimpleTarget<Bitmap>(480, 800) {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (isLongImage) {
                            displayLongImage(bitmap, longImage);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            // Both image views forward taps, but only the one made visible above can receive them.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (listener != null) {
                        listener.onTap();
                    }
                }
            });
            longImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTap();
                    }
                }
            });
            final String finalMediaSource = mediaSource;
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("video_path", finalMediaSource);
                    intent.putExtras(bundle);
                    // Opens the same path that was loaded into the preview, handing playback to
                    // whatever opener FileUtils chooses.
                    FileUtils.openFile(context, finalMediaSource);
                }
            });
        }
        // Index 0 puts the page first among the container's children; the returned view becomes
        // the pager's key object for this position.
        container.addView(contentView, 0);
        return contentView;
    }

    /**
     * Sets up the tiled view for pinch, pan and quick-scale zoom, with a 100 ms double-tap
     * animation and center-crop as the smallest scale, so the image always fills the view. The
     * initial state asks for scale 0 centred on the source origin; the view raises that to its
     * minimum scale, so a long image opens at its top-left.
     */
    public final void displayLongImage(final Bitmap bitmap, SubsamplingScaleImageView imageView) {
        imageView.setQuickScaleEnabled(true);
        imageView.setZoomEnabled(true);
        imageView.setPanEnabled(true);
        imageView.setDoubleTapZoomDuration(100);
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        imageView.setDoubleTapZoomDpi(2);
        imageView.setImage(ImageSource.bitmap(bitmap), new ImageViewState(0.0F, new PointF(0.0F, 0.0F), 0));
    }

    /**
     * Implemented by the host to react to a tap on either image view; the field may be null, and
     * then taps do nothing.
     */
    public interface TapListener {
        void onTap();
    }
}
