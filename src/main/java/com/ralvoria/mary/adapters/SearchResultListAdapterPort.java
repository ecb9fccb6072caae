/*
 * Adapts a list of SearchModel results to a ListView, one text row per result showing its
 * app_name. A row is inflated from item_search only when the list offers no recycled view;
 * otherwise the convertView is refilled. The adapter keeps the list reference it was given and
 * reads it on every call, so the list's size and order decide what shows.
 */
package com.ralvoria.mary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvoria.mary.R;
import com.ralvoria.mary.models.SearchModel;

import java.util.List;

/**
 * Rows of the search dialog: one game name per row.
 */
public class SearchResultListAdapterPort extends BaseAdapter {

	private final Context mContext;
	private final List<SearchModel> mResults;

	public SearchResultListAdapterPort(Context context, List<SearchModel> results) {
		mContext = context;
		mResults = results;
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public SearchModel getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a particular result
		// once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Passing parent gives the row the right layout params; attachToRoot is false because
			// the ListView adds the row itself.
			row = LayoutInflater.from(mContext).inflate(R.layout.item_search, parent, false);
		}
		TextView name = (TextView) row.findViewById(R.id.itemName);
		name.setText(getItem(position).app_name);
		return row;
	}

}
