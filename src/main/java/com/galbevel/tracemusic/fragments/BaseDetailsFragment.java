package com.galbevel.tracemusic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.core.EntityListener;
import com.galbevel.tracemusic.core.TraceMusicManager;
import com.galbevel.tracemusic.core.model.Tracklist;
import com.galbevel.tracemusic.tracking.TitledPage;

/**
 * The tracks of one collection under a header with its title and artist. The collection's id comes
 * from the arguments' long "id".
 */
public abstract class BaseDetailsFragment extends BaseFragment implements TitledPage, EntityListener {

	protected long id;
	// Null while the collection is not stored.
	protected Tracklist item;
	protected CursorAdapter adapter;
	private View headerView;

	/**
	 * Reads item from the database and puts its tracks cursor into adapter.
	 */
	protected abstract void reloadCursor();

	protected abstract int getActionBarColor();

	protected abstract int getHeaderDrawable();

	/**
	 * Asks the manager for the collection again; the reply arrives through onEntityLoaded or
	 * onEntityFailed.
	 */
	protected abstract void requestDetailsRefresh();

	protected abstract Class<?> getDetailsClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.id = this.getArguments().getLong("id");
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
		this.headerView = this.addListHeader(this.getHeaderDrawable());
		this.headerView.findViewById(R.id.header_icon).setVisibility(View.GONE);

		this.adapter = this.setItemAdapter(null);
		this.reload();
		TraceMusicManager.getInstance().addEntityListener(this);
	}

	@Override
	protected void onShown() {
		this.requestDetailsRefresh();
	}

	@Override
	public void onDestroyView() {
		TraceMusicManager.getInstance().removeEntityListener(this);
		// Closes the last cursor.
		this.adapter.changeCursor(null);
		this.setListAdapter(null);
		this.adapter = null;
		super.onDestroyView();
	}

	private void reload() {
		this.reloadCursor();
		((TextView) this.headerView.findViewById(R.id.header_title)).setText(this.item != null ? this.item
				.getTitle() : null);
		((TextView) this.headerView.findViewById(R.id.header_subtitle)).setText(this.item != null ? this.item
				.getArtist() : null);
	}

	@Override
	public void onEntityLoaded(Class<?> dataClass, Tracklist entity, boolean fresh) {
		if (dataClass == this.getDetailsClass() && entity.getId() == this.id) {
			this.reload();
		}
	}

	/**
	 * A 1722 failure has deleted the collection, which the reload shows; otherwise the stored one
	 * stays.
	 */
	@Override
	public void onEntityFailed(Class<?> dataClass, long id, Exception error) {
		if (dataClass == this.getDetailsClass() && id == this.id) {
			this.reload();
		}
	}
}
