/*
 * Lists a developer-page row followed by one row per package name in PACKAGES, in a ListView built
 * in code. Each tap is routed to AppActions by its position.
 */
package com.solvoza.timestampphotos.marketing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvoza.timestampphotos.AppActions;
import com.solvoza.timestampphotos.R;

/**
 * The "more apps" screen: the developer's page first, then the developer's apps that the rest of
 * the code names, each opening its Play Store page.
 */
public class BhanuFamilyActivity extends Activity {

    private static final String[] PACKAGES = {"com.solvoza.appssalesfree", "com.example.shoton"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One extra slot at the front holds the developer-page label, so each later row i shows
        // PACKAGES[i - 1]; with two packages the list has three rows.
        String[] rows = new String[PACKAGES.length + 1];
        rows[0] = getString(R.string.txt_developer_page);
        System.arraycopy(PACKAGES, 0, rows, 1, PACKAGES.length);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the developer-page row. Any other position maps back to its
                // package, so tapping row 2 opens the store page for PACKAGES[1].
                if (position == 0) {
                    AppActions.openDeveloperPage(BhanuFamilyActivity.this);
                } else {
                    AppActions.openPlayStorePage(PACKAGES[position - 1], BhanuFamilyActivity.this);
                }
            }
        });
        setContentView(listView);
    }
}
