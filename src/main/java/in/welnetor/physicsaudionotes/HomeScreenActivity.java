/*
 * Plays a fixed list of 26 bundled audio tracks shown in a list, with play/pause, next, previous,
 * a seek bar, and interstitial ads between track changes. onCreate builds the titles, the
 * AudioEntity list and the adapter, then prepares the first track without starting it. Each track
 * change follows the same order: clear the old row's highlight, move currentSongNumber, release
 * the old MediaPlayer and create a new one. It then either shows a loaded interstitial, whose
 * close handler starts playback, or calls playAudio directly. playAudio starts the player and a
 * self-reposting runnable on threadHandler that moves the seek bar and the time label every 50 ms,
 * while user drags on the seek bar seek the player.
 */
package in.welnetor.physicsaudionotes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class HomeScreenActivity extends AppCompatActivity {

    private TextView textCurrentPosition, txtAudioTitle, textMaxTime;
    private SeekBar seekBar;

    private MediaPlayer mediaPlayer;
    /**
     * Created along with the activity, so it runs posted tasks on the main thread, and
     * UpdateSeekBarThread may therefore touch views directly.
     */
    private Handler threadHandler = new Handler();
    /**
     * Set to this in onCreate and used as the context for the adapter and for toasts.
     */
    public HomeScreenActivity homeScreenActivity = null;

    private CustomListAdapter listAdapter;
    private ListView listView;

    /**
     * True while the player is running; doPlayPause reads it to choose between pausing and
     * playAudio.
     */
    private boolean isPlaying = false;
    /**
     * Index of the current track in audioEntities, also used as the list row position to
     * highlight; doNext and doPrev keep it between 0 and size minus one.
     */
    private int currentSongNumber = 0;

    private TextView btnPlayPause;
    private ArrayList<AudioEntity> audioEntities;
    private ArrayList<String> audioTitles;

    private ShareActionProvider mShareActionProvider;
    /**
     * Time in milliseconds of the last back press; it starts at 0, so the first press only shows
     * the toast.
     */
    private long mBackPressed;
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static final int TIME_INTERVAL = 2000;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The first ad is requested up front so that it may already be loaded by the first track
        // change.
        requestNewInterstitial();

        // After a track change that showed an ad, closing the ad is where playback starts, and the
        // next ad is requested here.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                playAudio();
                requestNewInterstitial();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adViewTop);
        mAdView.loadAd(adRequest);

        //link awsome fontools
        Typeface iconFont = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(findViewById(R.id.root_element), iconFont);

        textCurrentPosition = findViewById(R.id.textView_currentPosion);
        txtAudioTitle = findViewById(R.id.txtAudioTitle);
        textMaxTime = findViewById(R.id.textView_maxTime);
        btnPlayPause = findViewById(R.id.btnPlayPause);

        isPlaying = false;
        listView = findViewById(R.id.audiolist);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        homeScreenActivity = this;

        //craete list of audio titles
        audioTitles = new ArrayList<String>();
        audioTitles.add("मात्रक");
        audioTitles.add("गति");
        audioTitles.add("कार्य, ऊर्जा एवं शक्ति");
        audioTitles.add("गुरुत्वाकर्षण");
        audioTitles.add("दाब");
        audioTitles.add("प्लवन");
        audioTitles.add("पृष्ठ तनाव");
        audioTitles.add("श्यानता");
        audioTitles.add("प्रत्यास्थता");
        audioTitles.add("सरल आवर्त गति");
        audioTitles.add("तरंग");
        audioTitles.add("ध्वनि तरंग");
        audioTitles.add("ऊष्मा");
        audioTitles.add("प्रकाश");
        audioTitles.add("स्थिर वैद्युत");
        audioTitles.add("विद्युत धारा");
        audioTitles.add("चुम्बकत्व");
        audioTitles.add("परमाणु भौतिकी");
        audioTitles.add("रेडियो सक्रियता");
        audioTitles.add("नाभिकीय विखंडन तथा संलयन");
        audioTitles.add("ब्रह्माण्ड");
        audioTitles.add("वैज्ञानिक उपकरण");
        audioTitles.add("भौतिकी सम्बन्धी महत्वपूर्ण खोज");
        audioTitles.add("मात्रको का एक पद्धति से दूसरी पद्धति में परिवर्तन");
        audioTitles.add("माप तौल के विभिन्न मात्रक");
        audioTitles.add("विभिन्न यंत्रो व उपकरणों के आविष्कारक");

        // Must come after audioTitles is filled, since setListData reads it by index.
        audioEntities = new ArrayList<AudioEntity>();
        setListData();

        listAdapter = new CustomListAdapter(homeScreenActivity, audioEntities);
        listView.setAdapter(listAdapter);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setClickable(false);
        seekBar.setProgress(0);

        // The first track is shown and prepared but not started; the seek bar max stays unset
        // until playAudio sees position 0.
        AudioEntity audioEntity = audioEntities.get(0);
        txtAudioTitle.setText(audioEntity.getAudioTitle());
        int songId = getRawResIdByName(audioEntity.getAudioFileName());

        initMediaPlayer(songId);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserChange) {
                // Only drags by the user seek the player. Updates from UpdateSeekBarThread arrive
                // with fromUserChange false, so setting progress there does not feed back into
                // seekTo. Progress is in milliseconds because playAudio sets the max to the
                // duration.
                if (mediaPlayer != null && fromUserChange)
                    mediaPlayer.seekTo(progress);
            }
        });
    }

    /**
     * Builds one entity per title, numbering from 1: for i = 3 the title is "3. " plus
     * audioTitles.get(2) and the file name is audio3. The bound of 26 matches the 26 titles added
     * in onCreate; a larger bound would throw IndexOutOfBoundsException at get(i - 1).
     */
    public void setListData() {
        for (int i = 1; i <= 26; i++) {
            AudioEntity audioEntity = new AudioEntity();
            audioEntity.setAudioTitle(i + ". " + audioTitles.get(i - 1));
            audioEntity.setAudioFileName("audio" + i);
            audioEntities.add(audioEntity);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Hands the share item a ready-made ACTION_SEND intent, so the provider can offer share
        // targets without a click handler.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);


        mShareActionProvider.setShareIntent(getDefaultShareIntent());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns false for unhandled items so the system may handle them.
        boolean dealWithIt = true;
        switch (item.getItemId()) {
            case R.id.action_exit:
                finish();
                // System.exit ends the whole process after finish, not only this activity.
                System.exit(0);
                break;

            case R.id.menu_item_share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Physics Audio Notes");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I found an android app for study of Physics Audio Notes.\nMust Install:\n\n" +
                        "https://play.google.com/store/apps/details?id=in.welnetor.physicsaudionotes&hl=en");
                break;
            default:
                dealWithIt = false;
        }

        return dealWithIt;
    }

    private Intent getDefaultShareIntent() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Physics Audio Notes");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I found an android app for study of Physics Audio Notes.\nMust Install:\n\n" +
                "https://play.google.com/store/apps/details?id=in.welnetor.physicsaudionotes&hl=en");
        return sendIntent;
    }

    @Override
    public void onBackPressed() {
        // Example: presses at t = 10000 and t = 11500 give 10000 + 2000 > 11500, so the second
        // press closes the activity; a gap of 2000 ms or more only shows the toast again.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Tap back button again in order to exit", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so each press that only shows the toast starts a new 2-second
        // window.
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending seek bar updates are removed before release; otherwise the runnable would go on
        // calling getCurrentPosition on a released player.
        threadHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * MediaPlayer.create returns an already prepared player, so the duration can be read at once.
     * The field is overwritten, so callers release any previous player before calling this.
     */
    public void initMediaPlayer(int songId) {
        mediaPlayer = MediaPlayer.create(this, songId);
        int duration = mediaPlayer.getDuration();
        textMaxTime.setText(milliSecondsToTimer(duration));
    }

    /**
     * Maps a name such as audio3 to the raw resource of that name in this package; getIdentifier
     * returns 0 when none exists.
     */
    public int getRawResIdByName(String resName) {
        return this.getResources().getIdentifier(resName, "raw", this.getPackageName());
    }

    /**
     * Resuming goes through playAudio, which continues from the paused position because it
     * recreates the player only when it sits at the end.
     */
    public void doPlayPause(View view) {
        if (isPlaying) {
            mediaPlayer.pause();
            isPlaying = false;
            btnPlayPause.setText(R.string.fa_play);
        } else {
            playAudio();
        }
    }

    public void doNext(View view) {
        // The old row's highlight is cleared before the index moves; playAudio then highlights the
        // new row.
        View v = getViewByPosition(currentSongNumber, listView);
        v.setBackgroundColor(Color.TRANSPARENT);
        // Wraps around: with 26 tracks, the next index after 25 is 0.
        if (currentSongNumber + 1 >= audioEntities.size()) {
            currentSongNumber = 0;
        } else {
            currentSongNumber++;
        }

        AudioEntity audioEntity = audioEntities.get(currentSongNumber);
        int songId = getRawResIdByName(audioEntity.getAudioFileName());
        txtAudioTitle.setText(audioEntity.getAudioTitle());
        // The old player is released before its replacement is created, so only one player is held
        // at a time.
        mediaPlayer.release();
        initMediaPlayer(songId);

        // A loaded ad is shown first and playback starts from its onAdClosed; otherwise playback
        // starts at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            playAudio();
        }
    }

    public void doPrev(View view) {
        View v = getViewByPosition(currentSongNumber, listView);
        v.setBackgroundColor(Color.TRANSPARENT);
        // No wrap backwards: from index 1 or 0 the result is 0.
        if (currentSongNumber - 1 <= 0) {
            currentSongNumber = 0;
        } else {
            currentSongNumber--;
        }
        AudioEntity audioEntity = audioEntities.get(currentSongNumber);
        int songId = getRawResIdByName(audioEntity.getAudioFileName());
        txtAudioTitle.setText(audioEntity.getAudioTitle());
        mediaPlayer.release();
        initMediaPlayer(songId);

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            playAudio();
        }
    }


    /**
     * Highlights the current row and sets the seek bar range only when starting from position 0.
     * It then starts the player and schedules the first seek bar update 50 ms later, in place of
     * any update already running.
     */
    public void playAudio() {
        isPlaying = true;
        btnPlayPause.setText(R.string.fa_play);

        View v = getViewByPosition(currentSongNumber, listView);
        v.setBackgroundColor(Color.parseColor("#E1E1E1"));

        int duration = mediaPlayer.getDuration(); // Get audio duration
        int currentPosition = mediaPlayer.getCurrentPosition(); //Get already played audio

        // Position 0 means a fresh player, so the seek bar range is set to the duration in
        // milliseconds; a resumed player keeps the range set earlier.
        if (currentPosition == 0) {
            seekBar.setMax(duration);
            textMaxTime.setText(milliSecondsToTimer(duration));
        } else if (currentPosition == duration) {
            // A track that played to its end is prepared again, so it plays from its start.
            mediaPlayer.release();
            initMediaPlayer(getRawResIdByName(audioEntities.get(currentSongNumber).getAudioFileName()));
        }

        mediaPlayer.start();
        //Update Seek Bar
        threadHandler.removeCallbacksAndMessages(null);
        threadHandler.postDelayed(new UpdateSeekBarThread(), 50);

        isPlaying = true;
        btnPlayPause.setText(R.string.fa_pause);

    }


    /**
     * Formats as [h:]m:ss with only the seconds padded. 65000 ms gives 1:05. For 3725000 ms, hours
     * is 1, minutes is 125000 / 60000 = 2 and seconds is 5, giving 1:2:05.
     */
    public String milliSecondsToTimer(long milliSeconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {  // Add hours if there
            finalTimerString = hours + ":";
        }


        if (seconds < 10) { // Prepending 0 to seconds if it is one digit
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }


    /**
     * Positions 0 to 9 switch to that track the same way doNext does. Any later position keeps the
     * current track, toggles playback through doPlayPause and shows a toast.
     */
    public void onItemClick(int mPosition) {
        if (mPosition < 10) {

            View v = getViewByPosition(currentSongNumber, listView);
            v.setBackgroundColor(Color.TRANSPARENT);

            currentSongNumber = mPosition; // set currently clicked item as selected item
            AudioEntity audioEntity = audioEntities.get(mPosition);
            int songId = getRawResIdByName(audioEntity.getAudioFileName());
            txtAudioTitle.setText(audioEntity.getAudioTitle());
            mediaPlayer.release();
            initMediaPlayer(songId);

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                playAudio();
            }
        } else {
            View v = getViewByPosition(currentSongNumber, listView);
            v.setBackgroundColor(Color.TRANSPARENT);
            doPlayPause(v);
            Toast.makeText(homeScreenActivity, "You will get this in next update.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the row view at an adapter position. For a visible position it is the on-screen
     * child; otherwise it is a new view built by the adapter that is not part of the list.
     * Example: with first visible position 4 and 6 children, positions 4 to 9 map to children 0 to
     * 5.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        View childAt;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            childAt = listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            childAt = listView.getChildAt(childIndex);
        }

        return childAt;


    }

    /**
     * Opens this app's store page through the market scheme, and falls back to the web page of the
     * same listing when no app handles that scheme.
     */
    public void goToAppAtPlayStore(View view) {

        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Searches the store by publisher; the fallback opens this app's own web listing, not the
     * search.
     */
    public void viewMoreAppsAtPlayStore(View view) {
        Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Loads a fresh interstitial; called at startup and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs on the main thread through threadHandler. It reposts itself every 50 ms, so once posted
     * it keeps repeating until playAudio replaces it or the activity is destroyed.
     */
    class UpdateSeekBarThread implements Runnable {

        public void run() {
            // Position in milliseconds, on the same scale as the seek bar max set in playAudio.
            int currentPosition = mediaPlayer.getCurrentPosition();
            textCurrentPosition.setText(milliSecondsToTimer(currentPosition));
            seekBar.setProgress(currentPosition);
            threadHandler.postDelayed(this, 50);
        }
    }
}
