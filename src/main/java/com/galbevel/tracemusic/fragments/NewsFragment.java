package com.galbevel.tracemusic.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.model.News;
import com.galbevel.tracemusic.tracking.TitledPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shows the news list from the sync client's news cursor and keeps it current. onCreateView
 * registers the fragment with the manager, requests a news sync and inflates the header.
 * onActivityCreated adds that header and the NewsCursorAdapter. onNewsLoaded, onStart and becoming
 * visible each re-query the cursor, and onDestroyView drops the adapter and unregisters. Row
 * clicks go through NewsItemClickListener to the weakly held fragments NewsListener.
 */
public class NewsFragment extends BaseFragment implements com.galbevel.tracemusic.core.NewsListener, TitledPage {

	@Override
	public String getTitle() {
		return "News";
	}

	/**
	 * This is the fragments package NewsListener, for row selection, not the core NewsListener the
	 * class implements for load results.
	 */
	public void setListener(com.galbevel.tracemusic.fragments.NewsListener listener) {
		this.listener = new WeakReference<com.galbevel.tracemusic.fragments.NewsListener>(listener);
	}

	/**
	 * Needs the adapter, so it works only between onActivityCreated and onDestroyView.
	 */
	public void reloadNews() {
		Cursor cursor = TraceMusicManager.getInstance().getSyncClient().getNewsCursor();
		this.adapter.changeCursor(cursor);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			liveCount.decrementAndGet();
			AppLog.log("NewsFragment", "Finalized. Live count = " + String.valueOf(liveCount));
		} finally {
			super.finalize();
		}
	}

	// Number of instances not yet finalized, logged to track leaks.
	private static final AtomicLong liveCount = new AtomicLong();

	private NewsCursorAdapter adapter;
	private View headerView;

	/**
	 * Package-private so NewsItemClickListener can read it.
	 */
	WeakReference<com.galbevel.tracemusic.fragments.NewsListener> listener;

	public NewsFragment() {
		liveCount.incrementAndGet();
		AppLog.log("NewsFragment", "NewsFragment:" + this + " Live count = " + String.valueOf(liveCount));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.log("NewsFragment", "onActivityCreated:" + this);
		// The header is added before the adapter is set, as older ListView versions require.
		// Passing false makes the header row not selectable.
		this.getListView().addHeaderView(this.headerView, null, false);

		Cursor cursor = TraceMusicManager.getInstance().getSyncClient().getNewsCursor();
		this.adapter = new NewsCursorAdapter(this, this.getActivity(), cursor, 0);
		this.setListAdapter(this.adapter);
		this.getListView().setOnItemClickListener(new NewsItemClickListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.log("NewsFragment", "onAttach:" + this + " Live count = " + String.valueOf(liveCount));
		// The simple name resolves to the fragments package interface here, since the core one is
		// always written in full.
		if (activity instanceof NewsListener)
			((NewsListener) activity).onNewsFragmentAttached(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Set here because onCreate runs before onCreateView, where setupActionBar is called.
		this.actionBarColor = R.color.actionbar_news;
		AppLog.log("NewsFragment", "onCreate:" + this + " Live count = " + String.valueOf(liveCount));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.news, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log("NewsFragment", "onCreateView:" + this);
		this.setupActionBar();
		// This registration pairs with removeNewsListener in onDestroyView, so load callbacks
		// arrive only while the view exists.
		TraceMusicManager.getInstance().addNewsListener(this);
		TraceMusicManager.getInstance().requestNewsSync();
		View view = inflater.inflate(R.layout.news_fragment, container, false);

		// Inflated without a parent and kept until onActivityCreated adds it to the list.
		this.headerView = this.getActivity().getLayoutInflater().inflate(R.layout.news_header, null);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("NewsFragment", "onDestroy:" + this + " Live count = " + String.valueOf(liveCount));
	}

	@Override
	public void onDestroyView() {
		// The adapter closes its cursor and is dropped before the view goes so the list no longer
		// holds it.
		this.setListAdapter(null);
		this.adapter.changeCursor(null);
		this.adapter = null;
		super.onDestroyView();
		AppLog.log("NewsFragment", "onDestroyView:" + this + " Live count = " + String.valueOf(liveCount));
		TraceMusicManager.getInstance().removeNewsListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		AppLog.log("NewsFragment", "onHiddenChanged:" + this + " " + (hidden ? "hidden" : "shown"));
		// Reloads only when shown, because hiding and showing a fragment does not stop it, so
		// onStart would not re-query.
		if (!hidden) {
			this.reloadNews();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppLog.log("NewsFragment", "onLowMemory:" + this + " Live count = " + String.valueOf(liveCount));
	}

	@Override
	public void onNewsFailed(String error) {
	}

	@Override
	public void onNewsLoaded(ArrayList<News> newsItems, boolean fresh) {
		// fresh is unused. Every load re-queries the sync client.
		this.reloadNews();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("NewsFragment", "onPause:" + this + " Live count = " + String.valueOf(liveCount));
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.log("NewsFragment", "onResume:" + this + " Live count = " + String.valueOf(liveCount));
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.log("NewsFragment", "onStart:" + this + " Live count = " + String.valueOf(liveCount));
		// Re-queries on every start, after onActivityCreated has already created the adapter.
		this.reloadNews();
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.log("NewsFragment", "onStop:" + this + " Live count = " + String.valueOf(liveCount));
	}
}
