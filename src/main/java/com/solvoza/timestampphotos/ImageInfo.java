/*
 * Plain holder for one media-store image row, plus the preferences to apply to it.
 */
package com.solvoza.timestampphotos;

import android.content.SharedPreferences;

public class ImageInfo {
    public SharedPreferences prefs;
    public Integer imageId;
    public String path;
    public String displayName;
    public String mimeType;
    public int size;

}
