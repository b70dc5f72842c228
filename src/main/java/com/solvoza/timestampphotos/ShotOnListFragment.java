/*
 * Lists the stored shot on presets in a FeaturedRecyclerView. loadShotOns fetches them from
 * ManageShotOn, reverses their order and appends two extra entries for rating and more apps.
 * onCreateView then hands that list to a CustomRecyclerViewAdapter with a
 * FeatureLinearLayoutManager. The reversal matches applyShotOnSettings, so a position among the
 * stored presets refers to the same preset in both places.
 */
package com.solvoza.timestampphotos;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvoza.timestampphotos.adapter.CustomRecyclerViewAdapter;
import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.util.FeatureLinearLayoutManager;
import com.solvoza.timestampphotos.util.FeaturedRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShotOnListFragment extends Fragment {
    List<ShotOn> shotOns = new ArrayList<>();
    FeaturedRecyclerView recyclerView;
    private View rootView;

    /**
     * Replaces shotOns outright, so recreating the view rebuilds the list from storage rather than
     * appending the extra entries a second time.
     */
    private void loadShotOns() {
        shotOns = new ManageShotOn().getListOfShotOn(MyApplication.appContext);
        Collections.reverse(shotOns);

        // Both extra entries come after every stored preset, at positions equal to the stored
        // count and one more. Those positions lie outside what applyShotOnSettings can index.
        ShotOn rateUs  = new ShotOn(getString(R.string.txt_RateUs), 0);
        rateUs.setKEY_SHOTON_NAME(getString(R.string.txt_RateUs));
        rateUs.setKEY_LOGO_INDEX(3);
        shotOns.add(rateUs);

        ShotOn more  = new ShotOn(getString(R.string.txt_Moreapps), 0);
        more.setKEY_SHOTON_NAME(getString(R.string.txt_Moreapps));
        more.setKEY_LOGO_INDEX(3);
        shotOns.add(more);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.watermark_new_list, container,
                false);
        // This must run before the adapter is built, because the adapter receives this list.
        loadShotOns() ;


        recyclerView = (FeaturedRecyclerView) rootView.findViewById(R.id.featured_recycler_view);
        FeatureLinearLayoutManager linearLayoutManager = new FeatureLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        CustomRecyclerViewAdapter adapter = new CustomRecyclerViewAdapter(getActivity(),shotOns);
        recyclerView.setAdapter(adapter);






        return rootView;
    }
}
