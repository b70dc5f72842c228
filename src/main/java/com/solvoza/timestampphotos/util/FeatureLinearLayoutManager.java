package com.solvoza.timestampphotos.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays the list screen's rows out vertically.
 */
public class FeatureLinearLayoutManager extends LinearLayoutManager {

    public FeatureLinearLayoutManager(Context context) {
        super(context);
    }
}
