package com.galbevel.tracemusic.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.TerritoryListener;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.model.TrackItem;
import com.galbevel.tracemusic.tracking.TitledPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A searchable list of collections under a header. A row opens its details through the
 * activity's DetailsListener.
 */
public abstract class BaseListFragment extends BaseFragment implements TitledPage, TerritoryListener,
		SearchView.OnQueryTextListener {

	private WeakReference<DetailsListener> listener;
	private CursorAdapter adapter;
	// The text typed in the search view; null shows every row.
	private String filter;

	/**
	 * Rows with _id, title and artist whose title matches the filter.
	 */
	protected abstract Cursor queryCursor(String filter);

	public abstract TrackItem toItem(Cursor cursor);

	protected abstract int getActionBarColor();

	/**
	 * Asks the manager for the list again; the reply arrives through onListLoaded.
	 */
	protected abstract void requestRefresh();

	protected abstract int getHeaderDrawable();

	protected abstract int getTitleRes();

	protected abstract int getSubtitleRes();

	protected abstract int getIconRes();

	/**
	 * A menu with a menu_search item whose action view is a SearchView.
	 */
	protected abstract int getMenuRes();

	/**
	 * The class of the listed collections: the list reloads when the manager reports a list of it,
	 * and a chosen row is opened as it.
	 */
	protected abstract Class<?> getDetailsClass();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DetailsListener) {
			this.listener = new WeakReference<DetailsListener>((DetailsListener) activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		this.actionBarColor = this.getActionBarColor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setupActionBar();
		return inflater.inflate(R.layout.list_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View header = this.addListHeader(this.getHeaderDrawable());
		((ImageView) header.findViewById(R.id.header_icon)).setImageResource(this.getIconRes());
		((TextView) header.findViewById(R.id.header_title)).setText(this.getTitleRes());
		((TextView) header.findViewById(R.id.header_subtitle)).setText(this.getSubtitleRes());

		this.adapter = this.setItemAdapter(this.queryCursor(this.filter));
		TraceMusicManager.getInstance().addTerritoryListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(this.getMenuRes(), menu);
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void onShown() {
		this.requestRefresh();
	}

	@Override
	public void onDestroyView() {
		TraceMusicManager.getInstance().removeTerritoryListener(this);
		// Closes the last cursor.
		this.adapter.changeCursor(null);
		this.setListAdapter(null);
		this.adapter = null;
		super.onDestroyView();
	}

	private void reload() {
		this.adapter.changeCursor(this.queryCursor(this.filter));
	}

	@Override
	public boolean onQueryTextChange(String text) {
		this.filter = text;
		this.reload();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		return true;
	}

	@Override
	public void onListLoaded(Class<?> dataClass, ArrayList<?> data, boolean fresh) {
		if (dataClass == this.getDetailsClass()) {
			this.reload();
		}
	}

	/**
	 * What is stored stays listed.
	 */
	@Override
	public void onListFailed(Class<?> dataClass, String error) {
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// getItemAtPosition counts the header, so the cursor is moved to the chosen row.
		TrackItem item = this.toItem((Cursor) list.getItemAtPosition(position));
		DetailsListener detailsListener = (this.listener != null ? this.listener.get() : null);
		if (detailsListener != null) {
			detailsListener.onDetailsSelected(this.getDetailsClass(), item.getId());
		}
	}
}
