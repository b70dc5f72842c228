/*
 * A plain RecyclerView subclass whose two-argument constructor lets the layout inflater create it
 * from XML.
 */
package com.solvoza.timestampphotos.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list screen's RecyclerView, inflated from watermark_new_list.
 */
public class FeaturedRecyclerView extends RecyclerView {

    public FeaturedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
