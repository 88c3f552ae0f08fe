package com.galbevel.tracemusic.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.tracking.PageTracker;
import com.galbevel.tracemusic.tracking.TitledPage;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One intro page: the shared layout holds all six intro views, and this fragment makes only the
 * one at pageIndex visible.
 */
public class IntroPageFragment extends BaseFragment implements TitledPage
{
	// Hold a weak ref to a listener
	WeakReference<IntroPageListener> listener;
	
	// The page to display
	private int pageIndex;
	private int pageCount; 

	/**
	 * Title of this page (for TitledPage interface)
	 */
	@Override
	public String getTitle()
	{
		return "Intro Page "+pageIndex;
	}
	
	// List of the pages in the view
	private int[] introIds = {R.id.intro_1, R.id.intro_2, R.id.intro_3, R.id.intro_4, R.id.intro_5, R.id.intro_6}; 
	
	
	/**
	 * Incremented here and decremented in finalize, so the logged count tracks instances not yet
	 * finalized.
	 */
	public IntroPageFragment()
	{
		// Track how many are alive to find any leaks
		liveCount.incrementAndGet();
		AppLog.log("IntroPageFragment", "IntroPageFragment:"+this+" Live count = "+String.valueOf(liveCount));
	}
	
	/**
	 * Create pages through this method: onCreate reads the "page" argument, and the arguments
	 * bundle survives the fragment being recreated.
	 */
	static public IntroPageFragment newInstance(int page)
	{
		IntroPageFragment pageFragment = new IntroPageFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		pageFragment.setArguments(args);
		return pageFragment;
	}
	
	/**
	 * Sets the listener to get callbacks
	 */
	public void setListener(IntroPageListener introListener)
	{
		// Save in weak refs in case the activity who wants the callbacks changes
		this.listener = new WeakReference<IntroPageListener>(introListener);
	}

	// Tracks how many of these are live so we can see if they leak
	private static final AtomicLong liveCount = new AtomicLong();
	
	/**
	 * Decrement life count
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			liveCount.decrementAndGet();
			AppLog.log("IntroPageFragment", "Finalized. Live count = "+String.valueOf(liveCount));
		}
		finally
		{
			super.finalize();
		}
		
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		AppLog.log("IntroPageFragment", "onAttach:"+this+" Live count = "+String.valueOf(liveCount));
		
		if(activity instanceof IntroPageListener)
			((IntroPageListener)activity).onPageAttached(this);
	}
	
	/**
	 * Base class page creation 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pageIndex = getArguments().getInt("page");
		
		// On devices at least 600dp wide only the first 5 pages are shown
		Configuration config = getResources().getConfiguration();
		// Example: at 600dp or wider pageCount is 5, so page index 5 shows nothing; otherwise all
		// 6 pages show.
		pageCount = config.smallestScreenWidthDp >= 600 ? 5 : introIds.length;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup base = (ViewGroup)inflater.inflate(R.layout.intro_fragment, container, false);
		// Pages at or above pageCount return the bare layout, with no tap handler and no page
		// tracking.
		if(pageIndex < pageCount)
		{
			base.findViewById(introIds[pageIndex]).setVisibility(View.VISIBLE);
			base.setOnClickListener(new IntroPageClickListener(this));
			
			// Track page
			PageTracker.trackPage(this.getTitle(), getActivity());						
		}
		return base;
	}
}
