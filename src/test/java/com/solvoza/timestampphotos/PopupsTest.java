/*
 * Opens the rating, feedback, invite, help, community and more-apps popups directly with
 * Robolectric and drives them with touches, taps and item clicks. It then checks the intents each
 * one starts and the preference flags it writes. Before every test the main screen is launched
 * first, because the popups reach the app through it. The fixed 360x640dp xhdpi screen and native
 * graphics give the rating bar a real laid-out width, which tapRating needs to turn a fraction
 * into a touch point. Started intents are read with ScreensTest helpers.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.solvoza.timestampphotos.marketing.BhanuFamilyActivity;
import com.solvoza.timestampphotos.marketing.GoogleCommunityInviteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static com.solvoza.timestampphotos.ScreensTest.MARKET;
import static com.solvoza.timestampphotos.ScreensTest.PACKAGE;
import static com.solvoza.timestampphotos.ScreensTest.assertStarted;
import static com.solvoza.timestampphotos.ScreensTest.assertViewStarted;
import static com.solvoza.timestampphotos.ScreensTest.nextStarted;
import static com.solvoza.timestampphotos.ScreensTest.sentThroughChooser;
import static com.solvoza.timestampphotos.ScreensTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupsTest {

    @Before
    public void startApp() {
        // The popups reach the app through MyApplication.mainActivity.
        ScreensTest.launch();
    }

    private static <T extends Activity> T open(Class<T> popup) {
        T activity = Robolectric.buildActivity(popup).setup().get();
        // Idling lets posted layout and setup work finish, so views have their sizes before the
        // test touches them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the rating bar at the given fraction of its width, as a user does. */
    private static void tapRating(RatingPopupActivity popup, float fraction) {
        RatingBar bar = popup.findViewById(R.id.ratingbar);
        // Only the span inside the padding holds the stars, so the fraction is taken of that span;
        // a zero width would send every tap to the same point.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        assertTrue(width > 0);
        float x = bar.getPaddingLeft() + fraction * width;
        float y = bar.getHeight() / 2f;
        // A DOWN followed by an UP 10 ms later at the same point is how the bar receives a finger
        // tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** J13: three stars or more rate the app, two open the feedback popup, both mark isRateclicked; close only closes. */
    @Test
    public void ratingPopupRatesOrAsksForFeedback() {
        RatingPopupActivity popup = open(RatingPopupActivity.class);
        popup.findViewById(R.id.invite_friends_close).performClick();
        assertTrue(popup.isFinishing());
        // Closing starts nothing, so no next started intent is expected.
        assertNull(nextStarted());

        popup = open(RatingPopupActivity.class);
        // The test relies on 0.55 of the width counting as a high enough rating to open the store
        // page.
        tapRating(popup, 0.55f);
        assertTrue(MyApplication.prefs.getBoolean("isRateclicked", false));
        assertViewStarted(MARKET + PACKAGE);
        assertTrue(popup.isFinishing());

        // The flag is cleared, so the next assertion shows that the low rating also sets it rather
        // than it lingering from the first rating.
        MyApplication.prefs.edit().putBoolean("isRateclicked", false).commit();
        popup = open(RatingPopupActivity.class);
        // At 0.35 of the width, the rating counts as low and opens feedback instead of the store.
        tapRating(popup, 0.35f);
        assertTrue(MyApplication.prefs.getBoolean("isRateclicked", false));
        assertStarted(FeedbackPopupActivity.class);
        assertTrue(popup.isFinishing());
    }

    /** J14, tapped as a finger does: help and each popup close; feedback sends the e-mail chooser; invite shares the app; joining the community opens its page and stops the invites. */
    @Test
    public void popupsCloseSendFeedbackShareAndJoin() {
        // All four popups use the same close button id, so one loop covers them.
        Class<?>[] popups = {HelpActivity.class, FeedbackPopupActivity.class, InviteFriendsActivity.class, GoogleCommunityInviteActivity.class};
        for (Class<?> popup : popups) {
            Activity shown = open(popup.asSubclass(Activity.class));
            tap(shown.findViewById(R.id.btnPopupClose));
            // The simple class name in the message shows which popup failed to close.
            assertTrue(popup.getSimpleName(), shown.isFinishing());
        }

        tap(open(FeedbackPopupActivity.class).findViewById(R.id.btnPopupAction));
        // The mail intent is read back from the chooser it was sent through, so its type and
        // recipients can be checked.
        Intent mail = sentThroughChooser();
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(open(InviteFriendsActivity.class).findViewById(R.id.btnPopupAction));
        // The shared text must end with the store query for this app's own package.
        assertTrue(sentThroughChooser().getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + PACKAGE));

        tap(open(GoogleCommunityInviteActivity.class).findViewById(R.id.btnPopupAction));
        // After joining, this flag is the one that stops the community invite cycle.
        assertTrue(MyApplication.prefs.getBoolean("isGPlusclicked", false));
        assertViewStarted(ScreensTest.COMMUNITY_URL);
    }

    /** J14: the more-apps rows open the developer page and the store pages of the two apps. */
    @Test
    public void moreAppsRowsOpenDeveloperAndStorePages() {
        ListView rows = ScreensTest.contentList(open(BhanuFamilyActivity.class));
        String[] pages = {ScreensTest.DEVELOPER_PAGE, MARKET + "com.solvoza.appssalesfree", MARKET + "com.example.shoton"};
        // The row count must equal the number of pages, so that no row goes unchecked.
        assertEquals(pages.length, rows.getCount());
        for (int i = 0; i < pages.length; i++) {
            // Clicks position i with id i and no view, then expects exactly that row's page to
            // open.
            rows.performItemClick(null, i, i);
            assertViewStarted(pages[i]);
        }
    }
}
