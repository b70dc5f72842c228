/*
 * Holds one grid cell's image: a resource id, or a file path that LogoImageAdapter loads when the
 * id is -1.
 */
package com.solvoza.timestampphotos.adapter;

public class GridViewItem {
    public final int bigIcon;
    public String strImagePath = "";

    public GridViewItem(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public GridViewItem(int bigIcon, String strImagePath) {
        this.bigIcon = bigIcon;
        this.strImagePath = strImagePath;
    }

    public int getBigIcon() {
        return bigIcon;
    }

    public String getImagePath() {
        return strImagePath;
    }

}
