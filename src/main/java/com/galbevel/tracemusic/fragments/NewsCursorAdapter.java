/*
 * Shows each row of the news cursor as a title and a locally formatted date. newView inflates a
 * row once and tags it with a NewsItemHolder. bindView runs again each time a row is reused for
 * another cursor position, and it fills the holder's views and its news id.
 */
package com.galbevel.tracemusic.fragments;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.galbevel.tracemusic.R;

import java.util.Date;

/**
 * News rows (title and date) over SyncClient.getNewsCursor; each row's tag is its NewsItemHolder.
 */
public class NewsCursorAdapter extends CursorAdapter {

	// The rows need only the context; the fragment is not kept.
	public NewsCursorAdapter(NewsFragment fragment, Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.news_list_row, parent, false);
		// Lets bindView reach the row's views through the tag instead of searching again.
		row.setTag(new NewsItemHolder(row));
		return row;
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		NewsItemHolder holder = (NewsItemHolder) row.getTag();
		// getColumnIndexOrThrow throws if the cursor has no _id, title or date column.
		holder.setNewsId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		// The date column holds epoch milliseconds.
		Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
		// Written in the device's date format.
		holder.date.setText(DateFormat.getDateFormat(context).format(date));
	}
}
