/*
 * Launches MainActivity on a clean first start under Robolectric and checks what it leaves behind:
 * the stored formats, the rows of its list, the help screen it starts, three prompt counters and
 * the service it starts. launch runs the activity through its whole setup lifecycle and then
 * drains the main looper, so work posted during creation has run before any assertion. row forces
 * the RecyclerView to measure and lay out at its current size, so the holder for a scrolled-to
 * position exists when rowText reads its name field.
 */
package com.solvoza.timestampphotos;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without idling, tasks posted during setup would not have run, and the list, preferences
        // and started intents could still be empty.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The list screen's row at position, scrolled into view. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.featured_recycler_view);
        list.scrollToPosition(position);
        // Measuring with EXACTLY at the list's own size and laying out again makes it bind the
        // scrolled-to position; otherwise findViewHolderForAdapterPosition can return null and the
        // next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.txtShotOnName)).getText().toString();
    }

    /** J1: first start seeds 19 formats, lists them newest first plus two rows, opens help, runs the counters and the service. */
    @Test
    public void firstStartSeedsFormatsAndOpensHelp() {
        // Written before launch, so the activity's setup already sees the flag set.
        MyApplication.prefs.edit().putBoolean("key_is_apply_on_new_photo", true).commit();
        MainActivity activity = launch();

        List<ShotOn> stored = new ManageShotOn().getListOfShotOn(activity);
        assertEquals(19, stored.size());
        RecyclerView list = activity.findViewById(R.id.featured_recycler_view);
        // 21 is the 19 stored formats plus the rate-us and more-apps rows, which sit after them at
        // positions 19 and 20.
        assertEquals(21, list.getAdapter().getItemCount());
        // Newest first, each row showing today's date in its pattern; row 8's pattern has no time.
        Collections.reverse(stored);
        // Once reversed, index 8 of the stored list lines up with list position 8; the expected
        // text formats the current date with that stored pattern.
        assertEquals(new SimpleDateFormat(stored.get(8).getKEY_TEXT_TITLE()).format(new Date()), rowText(activity, 8));
        assertEquals(activity.getString(R.string.txt_RateUs), rowText(activity, 19));
        assertEquals(activity.getString(R.string.txt_Moreapps), rowText(activity, 20));

        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // A single launch leaves each counter at 1, so every launch adds one step to each prompt
        // cycle.
        assertEquals(1, MyApplication.prefs.getInt("countofratingask", 0));
        assertEquals(1, MyApplication.prefs.getInt("countofinviteask", 0));
        assertEquals(1, MyApplication.prefs.getInt("gcommunityinvitecount", 0));
        assertEquals(TimestampService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
