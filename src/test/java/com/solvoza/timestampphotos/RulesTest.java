package com.solvoza.timestampphotos;

import android.app.Activity;
import android.content.Intent;

import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.marketing.GoogleCommunityInviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs a counter calls times and returns the 1-based calls that opened the given screen. */
    private List<Integer> callsOpening(Runnable counter, int calls, Class<?> screen) {
        ShadowActivity shadow = shadowOf(activity);
        List<Integer> opened = new ArrayList<>();
        for (int call = 1; call <= calls; call++) {
            counter.run();
            Intent started = shadow.getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(screen.getName())) {
                opened.add(call);
            }
        }
        return opened;
    }

    /** Rule: updateShotOn's index counts from the end: 0 replaces the last stored item, size-1 the first. */
    @Test
    public void updateShotOnIndexCountsFromTheEnd() {
        ManageShotOn manage = new ManageShotOn();
        manage.saveShotOns(activity, Arrays.asList(new ShotOn("a", 1), new ShotOn("b", 2), new ShotOn("c", 3)));
        manage.updateShotOn(activity, new ShotOn("last", 30), 0);
        manage.updateShotOn(activity, new ShotOn("first", 10), 2);

        List<ShotOn> stored = manage.getListOfShotOn(activity);
        assertEquals(10, stored.get(0).getId());
        assertEquals(2, stored.get(1).getId());
        assertEquals(30, stored.get(2).getId());
    }

    /** Rule: the rating prompt opens on the 4th call, the 5th resets the cycle (again on the 9th), and never once rated. */
    @Test
    public void ratingPromptCycleStopsOnceRated() {
        List<Integer> opened = callsOpening(() -> AppActions.countRatingPrompt(activity), 10, RatingPopupActivity.class);
        assertEquals(Arrays.asList(4, 9), opened);

        MyApplication.prefs.edit().putBoolean("isRateclicked", true).commit();
        assertTrue(callsOpening(() -> AppActions.countRatingPrompt(activity), 5, RatingPopupActivity.class).isEmpty());
    }

    /** Rule: the invite-friends screen opens on the 16th call, the 17th resets the cycle. */
    @Test
    public void inviteFriendsCycle() {
        List<Integer> opened = callsOpening(() -> AppActions.maybeShowInviteFriends(activity), 33, InviteFriendsActivity.class);
        assertEquals(Arrays.asList(16, 33), opened);
    }

    /** Rule: the community invite opens on the 2nd and 9th calls of each 16, and stops once clicked. */
    @Test
    public void communityInviteCycleStopsOnceClicked() {
        List<Integer> opened = callsOpening(() -> AppActions.maybeShowGoogleCommunityInvite(activity), 18, GoogleCommunityInviteActivity.class);
        assertEquals(Arrays.asList(2, 9, 18), opened);

        MyApplication.prefs.edit().putBoolean("isGPlusclicked", true).commit();
        assertTrue(callsOpening(() -> AppActions.maybeShowGoogleCommunityInvite(activity), 16, GoogleCommunityInviteActivity.class).isEmpty());
    }

    /** Rule: the add-date-format check accepts date patterns and rejects unknown letters and open quotes. */
    @Test
    public void dateFormatValidation() {
        SettingFragment settings = new SettingFragment();
        assertTrue(settings.isValidDateFormat("dd/MM/yyyy HH:mm"));
        assertFalse(settings.isValidDateFormat("dd/qq"));
        assertFalse(settings.isValidDateFormat("'open"));
    }

    /** Rule: findNewImageId reports only an id above the stored one, else -1, and always stores the newest id. */
    @Test
    public void newImageIdOnlyAboveStoredOne() throws Exception {
        FakeMediaStore.install();
        File folder = activity.getExternalCacheDir();
        FakeMediaStore.addImage(new File(folder, "1.jpg"), 4, 4);
        FakeMediaStore.addImage(new File(folder, "2.jpg"), 4, 4);
        LatestImageQuery query = new LatestImageQuery();

        MyApplication.setLastImageId(1);
        assertEquals(2, query.findNewImageId());
        assertEquals(-1, query.findNewImageId());
        MyApplication.setLastImageId(9);
        assertEquals(-1, query.findNewImageId());
        assertEquals(2, MyApplication.getLastImageId());
    }
}
