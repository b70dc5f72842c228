/*
 * Robolectric tests that launch MainActivity and drive its navigation drawer, footer, options
 * menu, list rows, image picks and About screen, checking the fragment shown, the dialog opened or
 * the Intent started. Each test starts from launch, which drops the Intents queued by the first
 * start, so later checks see only what the test itself caused. nextStarted removes each Intent as
 * it reads it, so the order of clicks must match the order of checks. Image picks go through pick,
 * which runs ImagePickerActivity on the recorded request and hands its result back to the activity
 * that started it.
 */
package com.solvoza.timestampphotos;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.solvoza.timestampphotos.adapter.ManageShotOn;
import com.solvoza.timestampphotos.adapter.ShotOn;
import com.solvoza.timestampphotos.marketing.BhanuFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Prefix of the store links; the app's rate link is this plus PACKAGE.
     */
    static final String MARKET = "market://details?id=";
    /**
     * The app's own package: appended to MARKET for the rate link and matched at the end of shared
     * texts.
     */
    static final String PACKAGE = "com.solvoza.timestampphotos";
    /**
     * The page the drawer footer's join view must open with ACTION_VIEW.
     */
    static final String COMMUNITY_URL = "https://www.facebook.com/pg/example-page/posts/";
    static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Example+Developer";

    /** The launcher activity, with the screens that its first start opens set aside. */
    static MainActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // drawer, menu and list exist and are laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during the first start, so anything it starts is already queued before
        // the clear below.
        ShadowLooper.idleMainLooper();
        // Without this clear, a test's first nextStarted would return an Intent from start-up
        // instead of the one its own click started.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    static Intent nextStarted() {
        // Reads from the application's queue rather than one activity's, so starts made by
        // fragments, dialogs and the activity all show up here; each call removes the Intent it
        // returns and gives null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertStarted(Class<?> screen) {
        // Expects an explicit Intent: the next start must name a component, whose class name is
        // compared.
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    static void assertViewStarted(String uri) {
        Intent intent = nextStarted();
        // Both action and data string must match, so a link passes only when started as
        // ACTION_VIEW on exactly that URI.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** The ACTION_SEND intent inside the chooser that was started last. */
    static Intent sentThroughChooser() {
        Intent chooser = nextStarted();
        // Share actions wrap their ACTION_SEND in a chooser, and the Intent that is actually sent
        // travels in the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    /** Touches the centre of the view through its window, as a finger does: only what shows there is hit. */
    static void tap(View view) {
        // getLocationInWindow fills x then y of the view's top-left corner in window coordinates,
        // the space the root view's dispatchTouchEvent uses.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre point: a view at window x 100 and 60 px wide is touched at x 130.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Dispatching from the root rather than on the view lets whatever covers that point take
        // the touch, so a view that is covered or scrolled out of sight is not clicked.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 10 ms after DOWN at the same point, which a view takes as a click; its click
        // handler is posted, so the looper is run afterwards to deliver it.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The ListView that an activity sets as its whole content. */
    static ListView contentList(Activity activity) {
        // android.R.id.content is the frame holding the activity's content view, so its first
        // child is the list; any other view at child 0 fails the cast.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Fragment content(MainActivity activity) {
        // Fragment transactions are committed asynchronously; running the pending ones first lets
        // findFragmentById see the fragment the last drawer or menu action put in place.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the drawer, taps the item and checks that the drawer closed. */
    private static void selectInDrawer(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens without animation, so the drawer counts as open at once and the assert below
        // holds.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Runs the item as a tap on the menu would; the activity's handler has to close the
        // drawer, which assertClosed checks.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        assertClosed(drawer);
    }

    /** Drives the drawer's close animation frame by frame (Robolectric draws no frames), then checks it closed. */
    private static void assertClosed(DrawerLayout drawer) {
        // At most 100 frames of 20 ms, two seconds of clock, stopping early once the drawer
        // reports closed; a drawer that never closes ends the loop and fails the assert below
        // instead of hanging.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Steps the drawer's drag animation by the clock time just advanced, moving it toward
            // closed.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Lets the picker that starter started pick the given rows and hands its result back. */
    static void pick(Activity starter, int... rows) {
        // Taken from starter's for-result queue, so the caller must have just started the picker
        // from starter with a request code.
        Intent request = shadowOf(starter).getNextStartedActivityForResult().intent;
        // Building the picker on that same Intent lets it read the extras the builder set, such as
        // single or multi mode and the limit.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        for (int row : rows) {
            // Each row is clicked by position, passing the position as the id too.
            contentList(picker).performItemClick(null, row, row);
        }
        // If a row click already finished the picker nothing more is pressed; otherwise the menu
        // item with id button1 ends the pick.
        if (!picker.isFinishing()) {
            shadowOf(picker).clickMenuItem(android.R.id.button1);
        }
        ShadowActivity result = shadowOf(picker);
        // The result goes back under the original request, so starter's onActivityResult gets the
        // request code it started with.
        shadowOf(starter).receiveResult(request, result.getResultCode(), result.getResultIntent());
    }

    /** J2: each drawer item opens its screen, dialog or outside link, and the drawer closes. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        // Items are selected in turn, each starting at most one Intent, so started screens come
        // off the queue in the order selected.
        MainActivity activity = launch();
        selectInDrawer(activity, R.id.nav_about);
        assertTrue(content(activity) instanceof AboutAppFragment);
        selectInDrawer(activity, R.id.nav_home);
        assertTrue(content(activity) instanceof ShotOnListFragment);
        selectInDrawer(activity, R.id.nav_Setting);
        // Settings opens a note dialog holding txtNotes on top of SettingFragment, and both are
        // checked.
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertNotNull(note.findViewById(R.id.txtNotes));
        assertTrue(content(activity) instanceof SettingFragment);
        selectInDrawer(activity, R.id.nav_help);
        assertStarted(HelpActivity.class);
        selectInDrawer(activity, R.id.nav_share);
        // Only the tail is checked: the shared text must end with this package's store id.
        assertTrue(sentThroughChooser().getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + PACKAGE));
        selectInDrawer(activity, R.id.nav_rateus);
        assertViewStarted(MARKET + PACKAGE);
        selectInDrawer(activity, R.id.nav_moreapps);
        assertStarted(BhanuFamilyActivity.class);
    }

    /** J2: the drawer footer opens the community page; back closes an open drawer before it leaves. */
    @Test
    public void footerLinkAndBackClosingTheDrawerFirst() {
        MainActivity activity = launch();
        // performClick calls the listener directly and needs no layout or touch, unlike tap.
        activity.findViewById(R.id.viewJoinGPlus).performClick();
        assertViewStarted(COMMUNITY_URL);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back with the drawer open only closes it, and the activity must stay.
        activity.onBackPressed();
        assertClosed(drawer);
        assertFalse(activity.isFinishing());
        // The second back, with the drawer closed, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** J2: the options menu opens About (suggest), the more-apps screen and help. */
    @Test
    public void optionsMenuOpensAboutMoreAppsAndHelp() {
        MainActivity activity = launch();
        // clickMenuItem passes the item to the activity's menu handling; suggest puts
        // AboutAppFragment in the content frame rather than starting an Intent.
        shadowOf(activity).clickMenuItem(R.id.action_suggest);
        assertTrue(content(activity) instanceof AboutAppFragment);
        shadowOf(activity).clickMenuItem(R.id.action_moreapps);
        assertStarted(BhanuFamilyActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertStarted(HelpActivity.class);
    }

    /** J3: a format row applies its format and opens the editor at its position; the last two rows rate and open more apps. */
    @Test
    public void formatRowsOpenEditorRateAndMoreApps() {
        MainActivity activity = launch();
        // Read from the same source the list uses and reversed into the order the assertion below
        // expects the rows on screen to have.
        List<ShotOn> shown = new ManageShotOn().getListOfShotOn(activity);
        Collections.reverse(shown);

        MainActivityTest.row(activity, 2).performClick();
        // A row click stores that format's title under key_text_title before the editor starts.
        assertEquals(shown.get(2).getKEY_TEXT_TITLE(), MyApplication.prefs.getString("key_text_title", null));
        Intent editor = nextStarted();
        assertEquals(ImageHandlerActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the row position in key_selected_index; -1 means the extra is
        // missing.
        assertEquals(2, editor.getIntExtra("key_selected_index", -1));

        // With the formats at rows 0 to 18, rows 19 and 20 are the two extra rows that follow
        // them.
        MainActivityTest.row(activity, 19).performClick();
        assertViewStarted(MARKET + PACKAGE);
        MainActivityTest.row(activity, 20).performClick();
        assertStarted(BhanuFamilyActivity.class);
    }

    /** J11: logos picked for request 222 are copied into the personal logo folder, then a toast shows. */
    @Test
    public void pickedLogosAreCopiedToPersonalFolder() throws Exception {
        MainActivity activity = launch();
        // Images are added after launch; their files are compared byte for byte with the copies
        // below.
        FakeMediaStore.install();
        File first = new File(Environment.getExternalStorageDirectory(), "Pictures/first.jpg");
        File second = new File(Environment.getExternalStorageDirectory(), "Pictures/second.jpg");
        FakeMediaStore.addImage(first, 40, 30);
        FakeMediaStore.addImage(second, 20, 20);

        // Request code 222 in multi mode is the logo pick this test covers.
        ImagePicker.create(activity).multi().start(222);
        // Picks rows 0 and 1, the two images added above.
        pick(activity, 0, 1);
        String done = "Logo added successfully !!";
        // The toast can come after pick returns, so the test waits for it before checking the
        // files.
        EditorTest.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        // Copies land in the personal subfolder of the logo directory under each picked file's own
        // name.
        File personal = new File(StorageHelper.getLogoDirectory(activity), "personal");
        for (File picked : new File[]{first, second}) {
            assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(personal, picked.getName()).toPath()));
        }
    }

    /** J11 (camera folder, request 122): the settings row's pick stores and shows the picked image's folder. */
    @Test
    public void pickedCameraFolderIsStoredAndShown() throws Exception {
        MainActivity activity = launch();
        FakeMediaStore.install();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        FakeMediaStore.addImage(photo, 20, 20);
        // The camera folder row is on the settings screen, so Settings is opened first.
        selectInDrawer(activity, R.id.nav_Setting);

        activity.findViewById(R.id.viewCameraFolder).performClick();
        pick(activity, 0);
        // The stored value is the photo's folder plus a trailing slash, for example the storage
        // root followed by /DCIM/Camera/.
        String folder = photo.getParent() + "/";
        assertEquals(folder, MyApplication.prefs.getString("key_camera_folder_path", null));
        TextView shown = activity.findViewById(R.id.txtCameraFolderPath);
        // The label may carry text before the path, so only its end is checked.
        assertTrue(shown.getText().toString().endsWith(folder));
    }

    /** J12: About shows the version, share sends the store link, and its other buttons, links and ad image open their pages. */
    @Test
    public void aboutScreenShowsVersionAndOpensLinks() {
        MainActivity activity = launch();
        selectInDrawer(activity, R.id.nav_about);
        // Views are looked up under the fragment the drawer just put in place, not the whole
        // activity.
        View about = content(activity).getView();
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

        // Pairs of a view id and the URI its click must start with ACTION_VIEW; each is clicked
        // and checked in turn.
        Object[][] links = {
                {R.id.btnRateUs, MARKET + PACKAGE},
                {R.id.txtYogeshDama, "http://www.developer.example"},
                {R.id.imgFB, "https://www.facebook.com/exampleapps"},
                {R.id.imgTweeter, "https://twitter.com/example_dev"}};
        for (Object[] link : links) {
            // The ids sit in an Object array, so they are cast back to Integer before lookup.
            about.findViewById((Integer) link[0]).performClick();
            assertViewStarted((String) link[1]);
        }
        assertEquals(activity.getString(R.string.txt_share_app), ((TextView) about.findViewById(R.id.btnShare)).getText().toString());
        about.findViewById(R.id.btnShare).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, sentThroughChooser().getStringExtra(Intent.EXTRA_TEXT));
        // tap only hits what is shown, so the screen is first scrolled to bring the ad row to the
        // top.
        about.scrollTo(0, about.findViewById(R.id.viewAd1).getTop());
        tap(about.findViewById(R.id.imgAd1));
        // The ad opens the store page of a different package.
        assertViewStarted(MARKET + "com.solvoza.appssalesfree");
    }
}
