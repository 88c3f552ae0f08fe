/*
 * Shows the side navigation menu as a list of NavigationItem rows. onActivityCreated fills a
 * NavigationAdapter with seven fixed sections in order, and each item builds its background
 * through createItemBackground. onAttach hands the fragment to an activity that implements
 * NavigationListener. A list click reaches only the listener given to setListener, which is held
 * weakly. A static counter, raised in the constructor and lowered in finalize, is logged to follow
 * live instances.
 */
package com.galbevel.tracemusic.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galbevel.util.AppLog;
import com.galbevel.tracemusic.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

public class NavigationListFragment extends ListFragment {

	/**
	 * Runs when the collector reclaims an instance. It lowers the count raised in the constructor,
	 * and super.finalize still runs if the logging throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			liveCount.decrementAndGet();
			AppLog.log("NavigationListFragment", "Finalized. Live count = " + String.valueOf(liveCount));
		} finally {
			super.finalize();
		}
	}

	// Number of instances not yet finalized, logged to track leaks.
	private static final AtomicLong liveCount = new AtomicLong();

	private NavigationAdapter adapter;

	private WeakReference<NavigationListener> listener;

	/**
	 * A pressed row uses the item's own color, except a white item, which uses the menu background
	 * color; every other state gets the menu background. So a white item shows no change when
	 * pressed.
	 */
	public StateListDrawable createItemBackground(int colorRes) {
		Resources resources = this.getResources();
		int actualColor = resources.getColor(colorRes);
		ColorDrawable pressed = null;
		if (colorRes == android.R.color.white) {
			pressed = new ColorDrawable(resources.getColor(R.color.menu_background));
		} else {
			pressed = new ColorDrawable(actualColor);
		}
		StateListDrawable backgrounds = new StateListDrawable();
		// The pressed entry must come before the wildcard, because StateListDrawable uses the
		// first entry that matches and the wildcard matches every state.
		backgrounds.addState(new int[] { android.R.attr.state_pressed }, pressed);
		backgrounds.addState(StateSet.WILD_CARD, new ColorDrawable(resources.getColor(R.color.menu_background)));

		return backgrounds;
	}

	public NavigationListFragment() {
		liveCount.incrementAndGet();
		AppLog.log("NavigationListFragment", "NavigationListFragment:" + this + " Live count = " + String.valueOf(liveCount));
	}

	public void setListener(NavigationListener listener) {
		this.listener = new WeakReference<NavigationListener>(listener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Items are added in menu order, and the MenuSection values Diaries, Previews,
		// LocalCharts, Player and TestData get no row here.
		this.adapter = new NavigationAdapter(this, this.getActivity());

		Resources res = this.getResources();
		this.adapter.add(new NavigationItem(this, MenuSection.Home, res.getString(R.string.main_menu_home), res
				.getDrawable(R.drawable.home_menu_icon), R.color.home));
		this.adapter.add(new NavigationItem(this, MenuSection.Playlists, res.getString(R.string.main_menu_playlists),
				res.getDrawable(R.drawable.playlists_menu_icon), R.color.playlists));
		this.adapter.add(new NavigationItem(this, MenuSection.Charts, res.getString(R.string.main_menu_charts), res
				.getDrawable(R.drawable.charts_menu_icon), R.color.charts));
		this.adapter.add(new NavigationItem(this, MenuSection.News, res.getString(R.string.main_menu_news), res
				.getDrawable(R.drawable.news_menu_icon), R.color.news));
		this.adapter.add(new NavigationItem(this, MenuSection.Vault, res.getString(R.string.main_menu_vault), res
				.getDrawable(R.drawable.vault_menu_icon), R.color.vault));
		this.adapter.add(new NavigationItem(this, MenuSection.MobiSite, res.getString(R.string.main_menu_mobisite), res
				.getDrawable(R.drawable.mobisite_menu_icon), R.color.mobisite));

		this.adapter.add(new NavigationItem(this, MenuSection.Settings, res.getString(R.string.main_menu_settings), res
				.getDrawable(R.drawable.settings_menu_icon), R.color.settings));

		this.setListAdapter(this.adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.log("NavigationListFragment", "onAttach:" + this + " Live count = " + String.valueOf(liveCount));
		// Gives an activity that implements NavigationListener a reference to this fragment; any
		// other host gets no call.
		if (activity instanceof NavigationListener)
			((NavigationListener) activity).onNavigationFragmentAttached(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.navigation_fragment, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		NavigationItem item = this.adapter.getItem(position);
		// If the listener's referent has been collected, the click is dropped.
		if (this.listener.get() != null) {
			listener.get().onNavigationItemSelected(item);
		}
	}
}
