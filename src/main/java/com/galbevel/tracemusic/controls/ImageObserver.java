package com.galbevel.tracemusic.controls;

public interface ImageObserver {
	/**
	 * The view now shows its image.
	 */
	void onBackgroundLoaded(AssetImageView imageView);
}
