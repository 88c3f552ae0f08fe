/*
 * Renders the NavigationItem rows of a NavigationListFragment's menu. Each row shows the item's
 * title and icon, plus a color strip resolved through the fragment's Resources, and uses the
 * pressed-state background the item built at construction.
 */
package com.galbevel.tracemusic.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.tracemusic.R;
import com.galbevel.tracemusic.util.Versions;

public class NavigationAdapter extends ArrayAdapter<NavigationItem> {

	final NavigationListFragment fragment;

	public NavigationAdapter(NavigationListFragment fragment, Context context) {
		// The 0 layout id is never used, because getView inflates its own row layout.
		super(context, 0);
		this.fragment = fragment;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is. Its title, icon, strip color and background are all
		// reset below, so nothing from its former item remains.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			convertView = inflater.inflate(R.layout.navigation_list_row, null);
		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
		TextView title = (TextView) convertView.findViewById(R.id.row_title);
		View colour = convertView.findViewById(R.id.row_colour);

		NavigationItem item = this.getItem(position);

		title.setText(item.getTitle());

		icon.setImageDrawable(item.getIcon());
		colour.setBackgroundColor(this.fragment.getResources().getColor(item.getColorRes()));

		// setBackground exists only from Jelly Bean on; older versions get the same drawable
		// through the deprecated setBackgroundDrawable.
		if (Versions.isAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			(convertView.findViewById(R.id.root_layout)).setBackground(item.getBackground());
		} else {
			(convertView.findViewById(R.id.root_layout)).setBackgroundDrawable(item.getBackground());
		}

		return convertView;
	}
}
