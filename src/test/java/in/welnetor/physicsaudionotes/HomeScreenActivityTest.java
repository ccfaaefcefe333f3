/*
 * Exercises the home screen under Robolectric with a paused main looper. Every test starts from a
 * fresh Launch.launch, then acts as a user would through clicks, key and touch events and menu
 * items. idle moves the clock forward so the activity's posted progress updates run. Players are
 * read from the activity by reflection and judged by their shadow state, and started intents and
 * toasts are read back from the shadow application.
 */
package in.welnetor.physicsaudionotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    /**
     * The colour the current track's row is expected to carry; a row that is not current reads 0
     * through rowColor.
     */
    private static final int HIGHLIGHT = 0xFFE1E1E1;
    /**
     * The store path expected in the market link, in the web fallback and in the shared text.
     */
    private static final String STORE_PAGE = "details?id=in.welnetor.physicsaudionotes";

    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity activity;
    private ListView list;
    private TextView title, playPause, position;
    private SeekBar seekBar;
    /**
     * Records started activities; each getNextStartedActivity call takes one off.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void launch() {
        controller = Launch.launch();
        activity = controller.get();
        list = activity.findViewById(R.id.audiolist);
        title = activity.findViewById(R.id.txtAudioTitle);
        playPause = activity.findViewById(R.id.btnPlayPause);
        position = activity.findViewById(R.id.textView_currentPosion);
        seekBar = activity.findViewById(R.id.seekBar);
    }

    @Test
    public void launchShowsListAndPreparesFirstTrack() {
        // The launcher intent that Launch uses must name this activity.
        assertEquals(HomeScreenActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        // The AdView stub paints a background only in loadAd, so a background proves the banner
        // was requested.
        assertNotNull(activity.findViewById(R.id.adViewTop).getBackground());
        // A loaded typeface replaced the default on the title, and the same object sits on the
        // button.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertSame(title.getTypeface(), playPause.getTypeface());
        assertEquals(26, list.getCount());
        assertEquals("1. मात्रक", rowText(0));
        assertEquals("26. विभिन्न यंत्रो व उपकरणों के आविष्कारक", rowText(25));
        assertEquals("1. मात्रक", title.getText().toString());
        // TRACK_MS of 2000 gives 0 minutes and 2 seconds, with the seconds padded to two digits.
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.textView_maxTime)).getText().toString());
        assertLabel(R.string.fa_play);
        idle(500);
        assertEquals("", position.getText().toString());
    }

    @Test
    public void playPausesResumesAndReplaysAFinishedTrack() {
        playPause.performClick();
        assertLabel(R.string.fa_pause);
        assertEquals(HIGHLIGHT, rowColor(0));
        assertEquals(Launch.TRACK_MS, seekBar.getMax());
        idle(1000);
        // The queue size while one update cycle runs; after pause and resume it must be the same,
        // so resuming starts no second cycle.
        int queued = queued();
        int played = seekBar.getProgress();
        // The lower bound leaves room for update spacing; the label shows whole seconds, so 950 ms
        // reads 0:00.
        assertTrue(played >= 900);
        assertEquals("0:0" + played / 1000, position.getText().toString());

        playPause.performClick();
        assertLabel(R.string.fa_play);
        idle(500);
        assertEquals(played, seekBar.getProgress());

        playPause.performClick();
        idle(300);
        assertTrue(seekBar.getProgress() > played);
        assertEquals("one update loop", queued, queued());

        // Two more seconds run past the 2000 ms end, so progress rests at the maximum.
        idle(2000);
        assertEquals(Launch.TRACK_MS, seekBar.getProgress());
        // Played to its end, the button still shows pause: one press pauses, the next plays.
        playPause.performClick();
        playPause.performClick();
        idle(500);
        assertLabel(R.string.fa_pause);
        // The replay starts from zero, so after 500 ms the progress lies below 1000.
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < 1000);
    }

    @Test
    public void nextPlaysFollowingTrackAfterTheAdAndWrapsAfterLast() {
        playPause.performClick();
        MediaPlayer first = player();
        click(R.string.next);
        // The skipped player was released; END is the state ShadowMediaPlayer gives a released
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(0, rowColor(0));
        assertEquals(HIGHLIGHT, rowColor(1));
        assertEquals("2. गति", title.getText().toString());
        assertLabel(R.string.fa_pause);
        assertTrue(activity.mInterstitialAd.isLoaded());
        // Starting from row 1, 24 presses reach row 25, the last one; one more press wraps to row
        // 0.
        for (int i = 2; i < 26; i++) {
            click(R.string.next);
        }
        assertEquals("26. विभिन्न यंत्रो व उपकरणों के आविष्कारक", title.getText().toString());
        click(R.string.next);
        assertEquals("1. मात्रक", title.getText().toString());
    }

    @Test
    public void prevPlaysTheTrackBeforeAndStopsAtFirst() {
        // Two nexts reach row 2 and one prev returns to row 1; two more prevs stay at row 0 rather
        // than wrapping.
        click(R.string.next);
        click(R.string.next);
        click(R.string.prev);
        assertEquals("2. गति", title.getText().toString());
        click(R.string.prev);
        click(R.string.prev);
        assertEquals("1. मात्रक", title.getText().toString());
        assertLabel(R.string.fa_pause);
    }

    @Test
    public void rowsUpToTenPlayTheirTrackLaterRowsTogglePlayback() {
        // Rows 0 to 9 load and play their own track.
        activity.getViewByPosition(9, list).performClick();
        assertEquals("10. सरल आवर्त गति", title.getText().toString());
        assertLabel(R.string.fa_pause);
        // From row 10 on, the track stays the same, playback toggles and a toast appears: row 10
        // pauses and row 25 plays again.
        activity.getViewByPosition(10, list).performClick();
        assertEquals("10. सरल आवर्त गति", title.getText().toString());
        assertLabel(R.string.fa_play);
        assertEquals("You will get this in next update.", ShadowToast.getTextOfLatestToast());
        activity.getViewByPosition(25, list).performClick();
        assertLabel(R.string.fa_pause);
    }

    @Test
    public void draggingTheSeekBarMovesPlayback() {
        // Play briefly and then pause, so the drag happens on a paused player that already has
        // some progress.
        playPause.performClick();
        idle(100);
        playPause.performClick();
        float y = seekBar.getHeight() / 2f;
        // Real touch events go through the seek bar's own handling; 0.75 of the width is about
        // 1500 of 2000.
        touch(MotionEvent.ACTION_DOWN, 1, y);
        touch(MotionEvent.ACTION_MOVE, seekBar.getWidth() * 0.75f, y);
        touch(MotionEvent.ACTION_UP, seekBar.getWidth() * 0.75f, y);
        int dragged = seekBar.getProgress();
        assertTrue(dragged > 1000);
        // The dragged position holds while paused, so no update pulls it back.
        idle(100);
        assertEquals(dragged, seekBar.getProgress());
    }

    @Test
    public void shareItemCarriesTheTextShareIntent() {
        // One installed app answers text/plain sends, so the share provider lists an entry.
        installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        // A standalone MenuBuilder lets the test inflate the menu and ask the share item's
        // provider to fill a submenu itself.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SubMenu apps = menu.addSubMenu("apps");
        MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share)).onPrepareSubMenu(apps);
        // Choosing the first entry starts the share intent, which the shadow application records.
        apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
        Intent shared = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        // Turns System.exit into a SecurityException that carries the status, so the JVM keeps
        // running; checkPermission is left empty so nothing else is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(activity).clickMenuItem(R.id.action_exit);
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that no later test inherits it.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws InterruptedException {
        // The first press only shows a toast. After more than two seconds, a press counts as a
        // first press again, and a press right after that finishes the activity.
        pressBack();
        assertEquals("Tap back button again in order to exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the activity reads the wall clock
        pressBack();
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());

        // Destroying while playing must release the player and cancel the updates; progress is 0
        // right after play and must still be 0 after 500 ms.
        playPause.performClick();
        MediaPlayer playing = player();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        idle(500);
        assertEquals("no update after destroy", 0, seekBar.getProgress());
    }

    @Test
    public void rateOpensStorePageElseTheWebPage() {
        click(R.string.rate);
        Intent market = app.getNextStartedActivity();
        assertEquals("market://" + STORE_PAGE, market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);

        String web = "http://play.google.com/store/apps/" + STORE_PAGE;
        installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        // With checking on, an intent that nothing resolves throws ActivityNotFoundException; only
        // the web URL resolves now, so the market attempt fails and the web page opens.
        app.checkActivities(true);
        click(R.string.rate);
        assertEquals(web, app.getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsSearchesThePublisher() {
        click(R.string.more_apps);
        assertEquals("market://search?q=pub:ExamplePublisher", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void timerShowsHoursOnlyWhenThereAndPadsSeconds() {
        // 3725000 ms is 1 h 2 min 5 s: minutes stay unpadded and seconds are padded; 65000 ms has
        // no hours part.
        assertEquals("1:2:05", activity.milliSecondsToTimer(3725000));
        assertEquals("1:05", activity.milliSecondsToTimer(65000));
    }

    /**
     * Clicks the first view under root_element whose text contains the label; the match ignores
     * case, so an earlier view holding the same words would win.
     */
    private void click(int label) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.root_element).findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** An app that takes intents like this one. */
    private static void installApp(Intent intent) {
        // Package and class names are enough for the shadow package manager to resolve the intent
        // to this entry.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Moves the paused looper's clock on by ms and runs whatever falls due, such as the activity's
     * delayed updates.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static int queued() {
        // Counts the messages waiting on the main queue; the cast holds only in paused looper
        // mode.
        return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    private void assertLabel(int label) {
        assertEquals(activity.getString(label), playPause.getText().toString());
    }

    private String rowText(int row) {
        return ((TextView) activity.getViewByPosition(row, list)).getText().toString();
    }

    private int rowColor(int row) {
        return ((ColorDrawable) activity.getViewByPosition(row, list).getBackground()).getColor();
    }
}
