/*
 * Pairs a display name with an icon resource and sorts by name, reading a null name as empty.
 */
package com.solvoza.timestampphotos.adapter;

import com.solvoza.timestampphotos.R;

public class WaterMarkInfo implements Comparable<Object> {
	private String name = "";
	private int icon = R.mipmap.ic_launcher;

	public String getName() {
		return name != null ? name : "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int compareTo(Object another) {
		// Any object that is not a WaterMarkInfo throws ClassCastException here.
		WaterMarkInfo compareObj = (WaterMarkInfo) another;
		return getName().compareTo(compareObj.getName());
	}
}
