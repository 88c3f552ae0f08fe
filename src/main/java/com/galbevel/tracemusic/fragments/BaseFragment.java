package com.galbevel.tracemusic.fragments;

import android.app.ActionBar;
import android.app.ListFragment;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.tracking.TitledPage;

/**
 * Base of the app's screens: a ListFragment whose layout may also have no list, and which styles
 * the activity's action bar for itself.
 */
public abstract class BaseFragment extends ListFragment {

	/**
	 * Colour resource of the action bar while this screen shows; 0 leaves the colour as it is.
	 */
	protected int actionBarColor;

	/**
	 * ListFragment looks for an @android:id/list ListView here and fails without one, so screens
	 * without a list (home, intro) skip it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (view.findViewById(android.R.id.list) != null) {
			super.onViewCreated(view, savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		this.onShown();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			this.setupActionBar();
			this.onShown();
		}
	}

	/**
	 * The screen started, or was shown again after being hidden.
	 */
	protected void onShown() {
	}

	protected void setupActionBar() {
		ActionBar actionBar = this.getActivity().getActionBar();
		if (this.actionBarColor != 0) {
			actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(this.actionBarColor)));
		}
		if (this instanceof TitledPage) {
			actionBar.setTitle(((TitledPage) this).getTitle());
		}
	}

	/**
	 * Adds the list_header layout with the given image above the list, not selectable. The caller
	 * fills its icon and texts.
	 */
	View addListHeader(int drawableRes) {
		ListView list = this.getListView();
		View header = this.getActivity().getLayoutInflater().inflate(R.layout.list_header, list, false);
		((ImageView) header.findViewById(R.id.header_image)).setImageResource(drawableRes);
		list.addHeaderView(header, null, false);
		return header;
	}

	/**
	 * Shows the cursor's rows as title and artist; the cursor needs _id, title and artist.
	 */
	CursorAdapter setItemAdapter(Cursor cursor) {
		CursorAdapter adapter = new SimpleCursorAdapter(this.getActivity(), R.layout.list_row, cursor, new String[] {
				"title", "artist" }, new int[] { R.id.item_title, R.id.item_artist }, 0);
		this.setListAdapter(adapter);
		return adapter;
	}
}
