/*
 * Holds one menu entry's section, title, icon and color resource. The constructor asks the
 * fragment for a pressed-state background built from that color, so the fragment must already be
 * able to return Resources when items are created.
 */
package com.galbevel.tracemusic.fragments;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class NavigationItem {

	final NavigationListFragment fragment;

	private MenuSection type;
	private String title;
	private Drawable icon;
	private int colorRes;
	private StateListDrawable background;

	public MenuSection getType() {
		return this.type;
	}

	public String getTitle() {
		return this.title;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public int getColorRes() {
		return this.colorRes;
	}

	public StateListDrawable getBackground() {
		return this.background;
	}

	public NavigationItem(NavigationListFragment fragment, MenuSection type, String title, Drawable icon, int colorRes) {
		this.fragment = fragment;
		this.type = type;
		this.title = title;
		this.icon = icon;
		this.colorRes = colorRes;
		// createItemBackground builds a new drawable on each call, so each item gets its own.
		this.background = fragment.createItemBackground(colorRes);
	}

}
