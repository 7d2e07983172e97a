/*
 * Shows the videos of one folder in a grid, lets the user select them, and copies the chosen files
 * to an external directory. onCreate reads the business extras, configures a selector builder,
 * then initViews creates the adapter and folder loader before loadMedia fills the grid. Selection
 * changes come back from the adapter through onSelectionChanged into updateSelectionUi, while bus
 * events on the main thread either sync the adapter's selection or hand finished media on. The
 * copy runs on a one-thread executor, and the confirm text, badges and select-all label follow the
 * current selection.
 */
package com.calsatro.pic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import b.c.a.rxbus.EventBus;
import b.c.a.rxbus.Subscribe;
import app.util.ResourceUtils;
import app.util.ScreenUtil;
import app.util.StringUtil;
import app.util.FileUtils;
import app.util.SafUtils;
import app.util.ToastUtils;
import app.util.AppInfoUtils;
import app.picture.PictureSelectorBuilder;
import app.picture.ActivityFragmentHolder;
import app.picture.query.FolderLoader;
import app.picture.cache.MediaCache;
import app.config.AppConfig;
import app.picture.decoration.GridSpacingDecoration;
import app.media.adapter.MediaAdapter;

import com.calsatro.pic.config.PictureSelectionConfig;
import com.calsatro.pic.entity.EventEntity;
import com.calsatro.pic.entity.LocalMedia;
import com.calsatro.pic.entity.LocalMediaFolder;
import com.calsatro.pic.rxbus2.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RepairOrderDetailVideoActivity extends RepairBaseActivity implements View.OnClickListener, MediaAdapter.OnPhotoSelectChangedListener {

	/**
	 * Both come from the launching intent's extras and are passed together to
	 * FileUtils.resolveMediaDirectory in onCreate to choose the folder to list.
	 */
	public String mimeType;
	public String businessType;

	public TextView selectAllText;
	public TextView titleView;
	public ImageView backButton;
	public TextView confirmText;
	public TextView emptyView;
	public TextView countBadge;
	public TextView selectedBadge;
	public RelativeLayout bottomBar;
	public LinearLayout confirmLayout;
	public RecyclerView recyclerView;
	public MediaAdapter mediaAdapter;
	public FolderLoader folderLoader;
	public TextView titleText;
	public Button exportButton;
	/**
	 * Items shown in the grid. Select-all compares the adapter's selection size against this
	 * list's size, and loadMedia swaps in a new list only when it is at least as long.
	 */
	public List<LocalMedia> allMedia = new ArrayList<>();
	public Animation slideInAnimation = null;
	/**
	 * Set by event 2774 when the incoming selection is non-empty, so the next badge update skips
	 * the slide-in animation once; updateSelectionUi clears it again.
	 */
	public boolean skipAnimation = false;
	/**
	 * Built with the no-argument constructor while the activity is created, so it handles messages
	 * on the main thread: what 0 shows the loading state and what 1 hides it.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case 0:
					showLoading();
					break;
				case 1:
					hideLoading();
					break;
			}
		}
	};


	public RepairOrderDetailVideoActivity() {
	}

	public static MediaAdapter getAdapter(RepairOrderDetailVideoActivity activity) {
		return activity.mediaAdapter;
	}

	/**
	 * Example: with 5 items in allMedia, selecting all 5 sets the second select-all label and
	 * selecting 3 sets the first. In count mode the args are (selected, limit), so 3 selected with
	 * mode 2 and max 100000 gives (3, 100000); mode 1 always uses a limit of 1.
	 */
	public void updateSelectionUi(List<LocalMedia> list) {
		if (list.size() > 0) {
			LocalMedia first = list.get(0);
			first.getPictureType();
		}

		boolean hasSelection = list.size() != 0;
		if (hasSelection) {
			this.confirmLayout.setEnabled(true);
			this.confirmText.setSelected(true);
			if (list.size() == this.allMedia.size()) {
				this.selectAllText.setText(this.getString(2131821061));
			} else {
				this.selectAllText.setText(this.getString(2131821060));
			}

			if (this.showCountOnButton) {
				TextView textView = this.confirmText;
				Object[] args = new Object[2];
				args[0] = list.size();
				PictureSelectionConfig selectionConfig = this.config;
				args[1] = selectionConfig.selectionMode == 1 ? 1 : selectionConfig.maxSelectNum;
				textView.setText(this.getString(2131820906, args));
			} else {
				// skipAnimation is cleared at the end of this branch, so a single update after a
				// 2774 event is the only one that skips the animation.
				if (!this.skipAnimation) {
					this.countBadge.startAnimation(this.slideInAnimation);
				}

				// The badges appear only while something is selected.
				this.countBadge.setVisibility(View.VISIBLE);
				this.selectedBadge.setVisibility(View.VISIBLE);
				this.countBadge.setText(String.valueOf(list.size()));
				this.confirmText.setText(this.getString(2131820899));
				this.skipAnimation = false;
			}
		} else {
			// With nothing selected the confirm area is disabled, so it cannot be pressed on an
			// empty selection.
			this.confirmLayout.setEnabled(false);
			this.confirmText.setSelected(false);
			if (this.showCountOnButton) {
				TextView textView = this.confirmText;
				Object[] args = new Object[2];
				args[0] = 0;
				PictureSelectionConfig selectionConfig = this.config;
				args[1] = selectionConfig.selectionMode == 1 ? 1 : selectionConfig.maxSelectNum;
				textView.setText(this.getString(2131820906, args));
			} else {
				// The badges are hidden but keep their space in the bottom bar.
				this.countBadge.setVisibility(View.INVISIBLE);
				this.selectedBadge.setVisibility(View.INVISIBLE);
				this.confirmText.setText(this.getString(2131821028));
			}
		}

	}

	@Subscribe(
		threadMode = ThreadMode.MAIN
	)
	public void eventBus(EventEntity eventEntity) {
		// Runs on the main thread. For 2771 an empty list does nothing; for 2774 the adapter's
		// selection is replaced and only the given position is rebound.
		switch (eventEntity.what) {
			case 2771:
				List<LocalMedia> mediaList = eventEntity.medias;
				if (mediaList.size() > 0) {
					LocalMedia media = mediaList.get(0);
					String pictureType = media.getPictureType();
					// The first item decides the path for the whole list: images go to
					// handleImages only while compression is on, and everything else goes straight
					// to onResult.
					boolean isImage = this.config.isCompress && pictureType.startsWith("image");
					if (isImage) {
						this.handleImages(mediaList);
					} else {
						this.onResult(mediaList);
					}
				}
				break;
			case 2774:
				List<LocalMedia> selected = eventEntity.medias;
				this.skipAnimation = selected.size() > 0;
				int position = eventEntity.position;
				Log.i("刷新下标:", String.valueOf(position));
				this.mediaAdapter.setSelectedMedia(selected);
				this.mediaAdapter.refreshPosition(position);
				break;
		}

	}

	/**
	 * Sorts allMedia in place, so the adapter sees the new order once loadMedia passes it the same
	 * list.
	 */
	public void sortByDuration() {
		if (this.allMedia == null) {
			return;
		}
		Collections.sort(this.allMedia, new Comparator<LocalMedia>() {
			@Override
			public int compare(LocalMedia o1, LocalMedia o2) {
				// Sorts in descending order of duration, the time each file was last changed, so the
				// newest video comes first. Equal durations compare as 0, which keeps their order,
				// because Collections.sort is stable.
				return o1.getDuration() < o2.getDuration() ? 1 : (o1.getDuration() == o2.getDuration() ? 0 : -1);
			}
		});
	}

	/**
	 * Runs on the calling thread. Only the first folder returned for config.outputFileName is used
	 * and marked checked. Example: allMedia empty and the folder holds 7 items, so the folder's
	 * list is taken; allMedia holding 5 and the folder 3, so the 5 are kept.
	 */
	public void loadMedia() {
		List<LocalMediaFolder> folderList = this.folderLoader.loadFolders(this.config.outputFileName);
		if (folderList.size() > 0) {
			LocalMediaFolder folder = folderList.get(0);
			folder.setChecked(true);
			List<LocalMedia> images = folder.getImages();
			if (images.size() >= this.allMedia.size()) {
				this.allMedia = images;
			}
		}

		// Without an adapter the grid, title and empty view are left as they are and only the
		// hide-loading message is sent.
		if (this.mediaAdapter != null) {
			if (this.allMedia == null) {
				this.allMedia = new ArrayList();
			}

			this.sortByDuration();
			this.mediaAdapter.setImages(this.allMedia);
			// The count is passed as a string, so a list of 12 items formats the title with "12".
			String title = this.getString(2131821048, new Object[]{String.valueOf(this.allMedia.size())});
			this.titleText.setText(title);

			TextView emptyView = this.emptyView;
			// The empty view is shown only when allMedia is empty, and it keeps its space in the
			// layout either way.
			int show = View.VISIBLE;
			if (this.allMedia.size() > 0) {
				show = View.INVISIBLE;
			}

			emptyView.setVisibility(show);
		}

		// Sent on every path, so the loading state ends even when no folder was found.
		this.uiHandler.sendEmptyMessage(1);
	}

	/**
	 * Copies the selected videos into the "_Videos" directory on a background thread and tells the
	 * user how many were queued. Nothing happens when there is no adapter yet.
	 */
	public void exportVideos() {
		if (mediaAdapter == null) {
			return;
		}

		try {
			ExecutorService executorService = Executors.newFixedThreadPool(1);
			// A copy of the selection is taken before the task is queued.
			final List<LocalMedia> selected = new ArrayList<LocalMedia>(mediaAdapter.getSelectedMedia());
			try {
				executorService.submit(new Runnable() {
					@Override
					public void run() {
						try {
							File saveDir = FileUtils.getOrCreateExternalDirectory("_Videos");
							// The selection is the one taken when export was tapped, so later
							// changes don't alter which files are copied.
							for (LocalMedia media : selected) {
								try {
									Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									String name = media.getName();
									// A leading dot is dropped from the name, so ".clip" is saved
									// as "clip.mp4".
									if (name.startsWith(".")) {
										name = name.substring(1);
									}
									String dstPath = saveDir.getAbsolutePath() + "/" + name;
									// The check ignores case: "a.MP4" keeps its name and "a"
									// becomes "a.mp4".
									dstPath = dstPath.toLowerCase().endsWith(".mp4") ? dstPath : dstPath + ".mp4";
									// A source path that SafUtils cannot find is skipped without a
									// message and the loop moves on.
									if (!SafUtils.pathExists(context, media.getPath())) {
										continue;
									}
									SafUtils.copyFile(context, media.getPath(), dstPath);
									// The scan request asks the media scanner to index the new
									// copy so it appears among the device's media.
									intent.setData(Uri.fromFile(new File(dstPath)));
									context.sendBroadcast(intent);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// shutdown lets the queued copy finish but accepts no further tasks on this executor.
			executorService.shutdown();
			// The toast appears right away, before the copy has finished, and counts the adapter's
			// selection at this moment.
			if (this.mediaAdapter.getSelectedMedia().size() == 0) {
				String noVideoMsg = this.getString(2131820923);
				ToastUtils.showToast(this.context, noVideoMsg);
			} else {
				String exportMsg = this.getString(2131820924, String.valueOf(this.mediaAdapter.getSelectedMedia().size()), "_Videos");
				ToastUtils.showToast(this.context, exportMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.closeActivity();
	}

	@Override
	public void onClick(View v) {
		// The ids are those initViews looks up for the back button, the select-all text and the
		// export button; each check runs in turn, and a view's id matches at most one of them.
		int id = v.getId();
		if (id == 2131296704) {
			this.closeActivity();
		}

		if (id == 2131296953) {
			// Toggles: when every item is already selected the selection is cleared, otherwise all
			// items are selected. Setting the adapter again rebinds every cell so the checkmarks
			// match.
			if (this.allMedia.size() == this.mediaAdapter.getSelectedMedia().size()) {
				this.mediaAdapter.setSelectedMedia(new ArrayList());
				this.recyclerView.setAdapter(this.mediaAdapter);
				this.selectAllText.setText(this.getString(2131821060));
			} else {
				// The adapter receives allMedia itself as its selection.
				this.mediaAdapter.setSelectedMedia(this.allMedia);
				this.recyclerView.setAdapter(this.mediaAdapter);
				this.selectAllText.setText(this.getString(2131821061));
			}
		}

		if (id == 2131296378) {
			this.exportVideos();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check prevents a second registration; onDestroy unregisters with the same check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Any failure during setup is only printed, so the screen can remain partly built.
		try {
			this.setContentView(2131493001);
			this.mimeType = this.getIntent().getStringExtra("businessMimeType");
			this.businessType = this.getIntent().getStringExtra("businessType");
			AppInfoUtils.getPackageName(context);
			String outputFolder = FileUtils.resolveMediaDirectory(context, businessType, mimeType);
			PictureSelectorBuilder builder = ActivityFragmentHolder.fromActivity(this).createSelector(AppConfig.videoType(), "2", "20");
			builder.setOutputFileName(outputFolder);
			// Mode 2 with a limit of 100000 lets the user select any number of videos.
			builder.setMaxSelectNum(100000);
			builder.setMinSelectNum(1);
			builder.setSpanCount(4);
			builder.setSelectionMode(2);
			builder.setEnableCompress(true);
			builder.setEnablePreview(false);
			builder.setEnableCrop(true);
			builder.setEnableSound(true);
			builder.setCropSize(160, 160);
			// initViews must run before loadMedia, because loadMedia needs the folderLoader and
			// adapter that initViews creates.
			initViews(savedInstanceState);
			loadMedia();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		// The media cache is emptied when the screen is destroyed, and the animation is cancelled
		// and released.
		MediaCache.getInstance().clear();

		if (this.slideInAnimation != null) {
			this.slideInAnimation.cancel();
			this.slideInAnimation = null;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.mediaAdapter != null) {
			// The selection saved here is read back by initViews into savedSelection when the
			// activity is recreated.
			ActivityFragmentHolder.saveSelectedMedia(outState, this.mediaAdapter.getSelectedMedia());
		}

	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		super.onWindowFocusChanged(focused);
	}

	/**
	 * Binds the views and wires their listeners, then sets up the grid and creates the adapter.
	 * confirmText must be found before setConfirmState runs, because that method writes to it.
	 */
	public final void initViews(Bundle savedInstanceState) throws Exception {
		this.titleText = (TextView) findViewById(2131296713);
		this.titleView = (TextView) findViewById(2131296912);
		this.titleView.setTextColor(ResourceUtils.getColor(this.context, 2131099814));
		Environment.getExternalStorageDirectory().getAbsolutePath();
		this.bottomBar = (RelativeLayout) findViewById(2131296749);
		this.bottomBar.setBackgroundColor(ResourceUtils.getColor(this.context, 2131099814));
		this.backButton = (ImageView) findViewById(2131296704);
		this.confirmText = (TextView) findViewById(2131296717);
		this.countBadge = (TextView) findViewById(2131296715);
		this.selectedBadge = (TextView) findViewById(2131296716);
		this.selectAllText = (TextView) findViewById(2131296953);
		this.selectAllText.setOnClickListener(this);
		this.recyclerView = (RecyclerView) findViewById(2131296710);
		this.confirmLayout = (LinearLayout) findViewById(2131296483);
		this.emptyView = (TextView) findViewById(2131296878);
		this.setConfirmState(this.showCountOnButton);
		this.backButton.setOnClickListener(this);
		this.backButton.setImageResource(2131623992);
		this.exportButton = (Button) findViewById(2131296378);
		this.exportButton.setOnClickListener(this);
		this.getString(2131820883);
		this.recyclerView.setHasFixedSize(true);
		// The span count is shared by the spacing decoration and the layout manager, so the 2 dp
		// gaps line up with the columns.
		this.recyclerView.addItemDecoration(new GridSpacingDecoration(this.config.spanCount, ScreenUtil.dip2px(this, 2.0F), false));
		this.recyclerView.setLayoutManager(new GridLayoutManager(this, this.config.spanCount));
		((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		// The loader receives the config's media type, GIF flag, duration bounds, size bounds and
		// query limit, and loadMedia uses these filters when it queries.
		this.folderLoader = new FolderLoader(this, this.config.chooseMode, this.config.isGif, this.config.videoMaxSecond, this.config.videoMinSecond, this.config.minFileSize, this.config.maxFileSize, this.config.queryLimit);
		this.emptyView.setText(this.getString(2131820909));
		StringUtil.setLabelText(this.emptyView, 2);
		// Without saved state savedSelection is left as it was and is still handed to the adapter
		// below.
		if (savedInstanceState != null) {
			this.savedSelection = ActivityFragmentHolder.restoreSelectedMedia(savedInstanceState);
		}

		this.mediaAdapter = new MediaAdapter(this.context, this.config, true);
		this.mediaAdapter.setOnPhotoSelectChangedListener(this);
		this.mediaAdapter.setSelectedMedia(this.savedSelection);
		this.recyclerView.setAdapter(this.mediaAdapter);
	}

	/**
	 * When countOnButton is true, the label shows a "0 of limit" count and there is no animation.
	 * Otherwise it shows a fixed text and loads the slide-in animation.
	 */
	public final void setConfirmState(boolean countOnButton) {
		TextView textView = this.confirmText;
		String text;
		if (countOnButton) {
			Object[] args = new Object[2];
			args[0] = 0;
			PictureSelectionConfig selectionConfig = this.config;
			// The same limit rule as updateSelectionUi applies: 1 in selection mode 1, otherwise
			// maxSelectNum.
			args[1] = selectionConfig.selectionMode == 1 ? 1 : selectionConfig.maxSelectNum;
			text = this.getString(2131820906, args);
		} else {
			text = this.getString(2131821028);
		}

		textView.setText(text);
		if (!countOnButton) {
			this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.modal_in);
		}

		// This assignment decides the final value. When countOnButton is false, the animation loaded
		// just above is replaced by a freshly loaded one.
		this.slideInAnimation = countOnButton ? null : AnimationUtils.loadAnimation(this, R.anim.modal_in);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onSelectionChanged(List<LocalMedia> selected) {
		// Adapter callback that fires on each selection change and refreshes the confirm area,
		// badges and select-all label.
		this.updateSelectionUi(selected);
	}

	@Override
	public void onItemClick(LocalMedia media, int position) {
		// A position beyond the adapter's list ignores the click instead of opening a preview.
		List<LocalMedia> images = this.mediaAdapter.getImages();
		if (images.size() > position) {
			this.openPreview(images, position);
		}

	}

	/**
	 * Builds a single-item preview bundle for the item at index and opens the video in the phone's
	 * player. Any exception, such as a bad index, is logged and otherwise ignored.
	 */
	public void openPreview(List<LocalMedia> selectedList, int index) {
		try {
			// Only the item at index goes into the preview list, so the bundle always holds one
			// entry.
			LocalMedia media = selectedList.get(index);
			media.getPictureType();
			Bundle bundle = new Bundle();
			ArrayList previewList = new ArrayList();
			previewList.add(media);
			bundle.putString("video_path", media.getPath());
			bundle.putBoolean("wx_is_vip", true);
			bundle.putBoolean("is_free", true);
			bundle.putSerializable("selectList", previewList);
			FileUtils.openFile(context, media.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
