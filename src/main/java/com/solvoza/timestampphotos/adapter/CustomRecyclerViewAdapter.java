package com.solvoza.timestampphotos.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvoza.timestampphotos.AppActions;
import com.solvoza.timestampphotos.ImageHandlerActivity;
import com.solvoza.timestampphotos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The list screen's rows: the stored shot-ons in the order ShotOnListFragment gives them, each
 * showing today's date in its pattern and font, then the two rows the fragment appends (Rate us,
 * More apps), which show their name.
 */
public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<ShotOn> shotOns;
    private String fonts[];
    private Date now = new Date();

    public CustomRecyclerViewAdapter(Context context, List<ShotOn> shotOns) {
        this.context = context;
        this.shotOns = shotOns;
        fonts = context.getResources().getStringArray(R.array.arrayFonts);
    }

    @Override
    public int getItemCount() {
        return shotOns.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shoton_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ShotOn shotOn = shotOns.get(position);
        holder.viewDeleteShotOn.setVisibility(View.GONE);

        // Rows are recycled, so the typeface is set on every bind; index 0 is the default.
        Typeface typeface = Typeface.DEFAULT;
        if (isStoredShotOn(position)) {
            if (shotOn.getKEY_TITLE_FONT_INDEX() > 0) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[shotOn.getKEY_TITLE_FONT_INDEX()] + ".ttf");
            }
            SimpleDateFormat sdf;
            try {
                sdf = new SimpleDateFormat(shotOn.getKEY_TEXT_TITLE());
            } catch (Exception e) {
                sdf = new SimpleDateFormat("MMM.yyyy");
            }
            holder.txtShotOnName.setText(sdf.format(now));
        } else {
            holder.txtShotOnName.setText(shotOn.getKEY_SHOTON_NAME());
        }
        holder.txtShotOnName.setTypeface(typeface);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (isStoredShotOn(index)) {
                    // The position indexes the reversed list, as applyShotOnSettings and the
                    // editor's loadShotOn read it.
                    AppActions.applyShotOnSettings(index);
                    Intent intent = new Intent(context, ImageHandlerActivity.class);
                    intent.putExtra("key_selected_index", index);
                    context.startActivity(intent);
                } else if (index == shotOns.size() - 2) {
                    AppActions.rateApp((Activity) context);
                } else {
                    AppActions.startFamilyAppsActivity((Activity) context);
                }
            }
        });
    }

    /**
     * The last two rows are the Rate us and More apps rows, not stored shot-ons.
     */
    private boolean isStoredShotOn(int position) {
        return position < shotOns.size() - 2;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtShotOnName;
        private LinearLayout viewDeleteShotOn;

        ViewHolder(View itemView) {
            super(itemView);
            txtShotOnName = (TextView) itemView.findViewById(R.id.txtShotOnName);
            viewDeleteShotOn = (LinearLayout) itemView.findViewById(R.id.viewDeleteShotOn);
        }
    }
}
