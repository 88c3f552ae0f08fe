package com.galbevel.tracemusic.fragments;

/**
 * Fragment callback
 */
public interface IntroPageListener 
{
	/**
	 * The page was tapped so move on
	 */
	void onPageTapped();
	
	/**
	 * Callback when fragment attached
	 */
	void onPageAttached(IntroPageFragment page);
}
