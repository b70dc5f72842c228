/*
 * Shows the saved ShotOn formats as list rows. Each row displays the adapter's creation time,
 * formatted with the format's title pattern and drawn in its title font. Rows are inflated once
 * and reused through a ViewHolder in the view tag. A row's delete button removes the format from
 * both the stored preferences list and the adapter's own list. It then keeps the stored default
 * index pointing at the same format before refreshing the list. In multi-image mode a different
 * row layout is used and the delete button is hidden.
 */
package com.solvoza.timestampphotos.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvoza.timestampphotos.MyApplication;
import com.solvoza.timestampphotos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShotOnAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ShotOn> shotOns;
    private Typeface typeface;
    private String fontpath = "";
    /**
     * Static, so each new adapter replaces the array for all instances; the constructor reads it
     * from the arrayFonts resource.
     */
    private static String fonts[];
    private SimpleDateFormat sdf;
    /**
     * Taken once when the adapter is built, so every row shows the same instant and the text does
     * not advance while the list stays open.
     */
    private Date now = new Date();
    private boolean isMultiImages = false;

    public ShotOnAdapter(Context context, ArrayList<ShotOn> rowItems, boolean isMultiImages) {
        fonts = context.getResources().getStringArray(R.array.arrayFonts);
        this.context = context;
        this.shotOns = rowItems;
        this.isMultiImages = isMultiImages;
    }

    @Override
    public int getCount() {
        return shotOns.size();
    }

    @Override
    public Object getItem(int position) {
        return shotOns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(isMultiImages ? R.layout.shoton_item_white_back : R.layout.shoton_item, null);

            holder = new ViewHolder();
            holder.viewDeleteShotOn = (LinearLayout) convertView.findViewById(R.id.viewDeleteShotOn);
            holder.imgShotOnLogo = (ImageView) convertView
                    .findViewById(R.id.imgShotOnLogo);
            holder.txtShotOnName = (TextView) convertView
                    .findViewById(R.id.txtShotOnName);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // isMultiImages is fixed for each adapter, so every row gets the same visibility.
        holder.viewDeleteShotOn.setVisibility(isMultiImages?View.GONE:View.VISIBLE);
        final ShotOn shotOn = shotOns.get(position);

        // Index 0 puts back the default typeface, also on a recycled view that showed a font, and
        // an index past the font array throws.
        if(shotOn.getKEY_TITLE_FONT_INDEX()>0)
        {
            // Example: title font index 2 loads the asset at fonts/ plus the third name in
            // arrayFonts plus .ttf.
            fontpath = "fonts/" + fonts[shotOn.getKEY_TITLE_FONT_INDEX()] + ".ttf";
            typeface = Typeface.createFromAsset(context.getAssets(), fontpath);

            holder.txtShotOnName.setTypeface(typeface);
        }
        else
            holder.txtShotOnName.setTypeface(Typeface.DEFAULT);

        // The title holds a date pattern; fall back to a default one if it is invalid
        try {
            sdf = new SimpleDateFormat(shotOn.getKEY_TEXT_TITLE());
        } catch (Exception e) {
            sdf = new SimpleDateFormat("MMM.yyyy");
        }
        holder.txtShotOnName.setText(sdf.format(now));

        holder.viewDeleteShotOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format with id 1 cannot be deleted; the user sees a warning toast instead.
                final ShotOn clickedShotOn = shotOns.get(position);
                if (clickedShotOn.getId()==1) {
                    Toast.makeText(MyApplication.appContext, MyApplication.appContext.getString(R.string.txt_shotondeletewarning),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The stored list drops the entry with this id, and the adapter's list then
                    // drops the row at this position.
                    new ManageShotOn().removeShotOn(MyApplication.appContext, shotOn);
                    shotOns.remove(position);
                    // Example: with the default at 3, deleting row 1 stores 2, deleting row 3
                    // stores 0, and deleting row 5 leaves 3.
                    int index = MyApplication.prefs.getInt("key_default_shoton_index", 0);
                    // If the deleted row was the default, the default goes back to position 0; a row
                    // deleted above it moves the index down, so it keeps naming the same format.
                    if (index == position)
                        MyApplication.prefs.edit().putInt("key_default_shoton_index", 0).commit();
                    else if (position < index)
                        MyApplication.prefs.edit().putInt("key_default_shoton_index", index - 1).commit();
                    // Redraws the list after the removal; getView binds the position and listener
                    // again for the rows that shifted up.
                    notifyDataSetChanged();
                }
            }
        });
      // Loaded on every bind, so a recycled row's logo view is reset to the transparent drawable.
      Glide.with(context).load(R.drawable.fulltransparent).into(holder.imgShotOnLogo);

        return convertView;
    }



    static class ViewHolder {
        private TextView txtShotOnName;
        private ImageView imgShotOnLogo;
        private LinearLayout viewDeleteShotOn;
    }

}
