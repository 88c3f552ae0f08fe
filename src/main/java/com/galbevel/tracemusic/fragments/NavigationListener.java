package com.galbevel.tracemusic.fragments;

public interface NavigationListener {
	void onNavigationItemSelected(NavigationItem item);

	/**
	 * Called from NavigationListFragment.onAttach, before that fragment has built its adapter.
	 */
	void onNavigationFragmentAttached(NavigationListFragment fragment);
}
