/*
 * Shows a bitmap fetched by url: a cache lookup through the manager either shows it at once or
 * starts a download with this view as listener, and the completion callback repeats the lookup to
 * show the stored file. The progress view can appear only while a download runs and showProgress
 * is set; failure and cancel hide it again. The observer, if one is set, hears each time a bitmap
 * is put on screen.
 */
package com.galbevel.tracemusic.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.cache.CacheItem;
import com.galbevel.tracemusic.core.cache.CacheListener;
import com.galbevel.tracemusic.core.cache.CacheResult;

/**
 * An image loaded by url through the manager's image cache, with an optional progress indicator
 * while it downloads.
 */
public class AssetImageView extends FrameLayout implements CacheListener {

	private final ImageView image;
	private final View progress;
	private boolean showProgress = true;
	private ImageObserver observer;

	public AssetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.asset_image_view, this, true);
		this.image = (ImageView) this.findViewById(R.id.asset_image);
		this.progress = this.findViewById(R.id.asset_progress);
	}

	public void setObserver(ImageObserver observer) {
		this.observer = observer;
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) {
		this.image.setScaleType(scaleType);
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/**
	 * Shows the cached image at once, or downloads it into the image cache and shows it on
	 * completion.
	 */
	public void loadAsset(String url) {
		CacheItem item = new CacheItem(url, null, false);
		if (!this.showCached(item)) {
			this.progress.setVisibility(this.showProgress ? View.VISIBLE : View.GONE);
			// The listener is attached before cacheImage so that the cache's callbacks for this
			// item reach this view.
			item.setListener(this);
			TraceMusicManager.getInstance().cacheImage(item);
		}
	}

	/**
	 * Returns whether the manager gave back a bitmap; only then is the indicator hidden, the
	 * bitmap shown and the observer told.
	 */
	private boolean showCached(CacheItem item) {
		Bitmap bitmap = TraceMusicManager.getInstance().loadCachedBitmap(item);
		if (bitmap != null) {
			this.progress.setVisibility(View.GONE);
			this.image.setImageBitmap(bitmap);
			if (this.observer != null) {
				this.observer.onBackgroundLoaded(this);
			}
		}
		return bitmap != null;
	}

	@Override
	public void onCacheItemCompleted(CacheItem item, CacheResult result) {
		// Completion only means the file is stored, so the bitmap is read back through the same
		// lookup that loadAsset uses.
		this.showCached(item);
	}

	@Override
	public void onCacheItemFailed(CacheItem item, String error) {
		// Any image shown earlier stays in place; only the indicator goes away.
		this.progress.setVisibility(View.GONE);
	}

	@Override
	public void onCacheItemCancelled(CacheItem item) {
		this.progress.setVisibility(View.GONE);
	}

	@Override
	public void onCacheItemRemoved(CacheItem item) {
	}

	@Override
	public void onCacheItemProgress(CacheItem item, int percent, long current, long total, long elapsed, long rate) {
	}
}
