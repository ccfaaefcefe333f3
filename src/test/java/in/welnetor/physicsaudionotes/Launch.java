/*
 * Brings the activity up the way a device would for the tests: launch registers each of the 26 raw
 * tracks with Robolectric's media player shadow, then runs the activity through setup from the
 * launcher intent. start only prints the opening title, its length and every list title.
 */
package in.welnetor.physicsaudionotes;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts HomeScreenActivity under Robolectric as the launcher does and prints its screen:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Length of each placeholder tone in res/raw. */
    static final int TRACK_MS = 2000;

    /** The host's media set-up, then the launcher's intent for this package. */
    static ActivityController<HomeScreenActivity> launch() {
        // A player used in a state that a device refuses goes to its error state, as there; from when
        // create has returned, as Robolectric's create itself sets a state before setDataSource.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper()).post(
                () -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)));
        Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        for (int i = 1; i <= 26; i++) {
            int id = app.getResources().getIdentifier("audio" + i, "raw", pkg);
            // Each track is registered as 2000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(pkg);
        // setup carries the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
    }

    @Test
    public void start() {
        HomeScreenActivity activity = launch().get();
        System.out.println(((TextView) activity.findViewById(R.id.txtAudioTitle)).getText() + "  "
                + ((TextView) activity.findViewById(R.id.textView_maxTime)).getText());
        ListView list = activity.findViewById(R.id.audiolist);
        // Reads the adapter's items rather than the rows, so nothing needs to be laid out.
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(((AudioEntity) list.getItemAtPosition(i)).getAudioTitle());
        }
    }
}
