/*
 * Backs the font choice list. Each row is a plain list item showing the same sample text, drawn in
 * the font whose arrayFonts entry sits at that row, so a tapped position can serve directly as the
 * font index.
 */
package com.solvoza.timestampphotos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvoza.timestampphotos.R;

/**
 * One row per arrayFonts entry, in that order, so row i is font index i. Each row shows the sample
 * text in fonts/<entry>.ttf; row 0 uses the default typeface.
 */
public class fontAdapter extends BaseAdapter {

    private Context context;
    private String sampleText;
    private String fonts[];

    public fontAdapter(Context context, String sampleText) {
        this.context = context;
        this.sampleText = sampleText;
        fonts = context.getResources().getStringArray(R.array.arrayFonts);
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is also the font index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through convertView, so the typeface is set on every call, including
        // the reset to the default for row 0; without it a reused row would keep the last font it
        // showed.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        row.setText(sampleText);
        if (position > 0) {
            row.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position] + ".ttf"));
        } else {
            row.setTypeface(Typeface.DEFAULT);
        }
        return row;
    }
}
