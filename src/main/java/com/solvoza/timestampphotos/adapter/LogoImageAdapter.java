/*
 * Feeds a grid view from a list of GridViewItem and inflates one icon cell per row. Recycled cells
 * are reused through a ViewHolder stored in the view tag. Glide fills each cell's image from
 * either the item's resource id or its file path.
 */
package com.solvoza.timestampphotos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvoza.timestampphotos.R;

import java.util.ArrayList;

public class LogoImageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is stored by reference, so changes the caller makes to it show through getCount and
	 * getView.
	 */
	private ArrayList<GridViewItem> gridViewItems;
	static class ViewHolder {
		private ImageView imgIcon;
	}

	public LogoImageAdapter(Context context, ArrayList<GridViewItem> rowItems) {
		this.context = context;
		this.gridViewItems = rowItems;
	}

	@Override
	public int getCount() {
		return gridViewItems.size();
	}

	@Override
	public Object getItem(int position) {
		return gridViewItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first use of a cell inflates it and caches its ImageView in the tag; later calls
		// with a recycled cell reuse both.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.gridview_icon_item, null);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GridViewItem item = gridViewItems.get(position);

		// -1 means no bundled resource: load the image from its file path instead
		if(item.getBigIcon()!=-1)
  	  	  Glide.with(context).load(item.getBigIcon()).into(holder.imgIcon);
		else
			Glide.with(context).load(item.getImagePath()).into(holder.imgIcon);

		return convertView;
	}

}
