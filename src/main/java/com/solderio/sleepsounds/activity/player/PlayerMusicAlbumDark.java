/*
 * Plays one looping sound from the app's assets, with a sleep timer that pauses it when the chosen
 * minutes run out. onCreate bumps a launch count in the default preferences and finds the minutes
 * spinner. setUpScreen then takes the sound name from the "MusicAdi" extra, loads a banner unless
 * "isBought" is set in "MyPref", and calls initViews to load the cover and audio before the first
 * countdown starts. The timer, the play button and the spinner share remainingMillis and
 * tickCount: each tick stores the time left, a pause keeps it, and the next start resumes from it.
 */
package com.solderio.sleepsounds.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.sounds.common.utils.ProgressHelper;
import app.sounds.common.utils.Tools;

import com.solderio.sleepsounds.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class PlayerMusicAlbumDark extends AppCompatActivity {

    private FloatingActionButton playButton;
    private ImageView coverImage;
    private TextView timerText;
    private MediaPlayer player;
    private View parentView;
    Spinner optionSpinner;
    String musicName = "";
    /**
     * Spinner choices in minutes; position 0 is selected at first, so 60 is the starting length.
     * The largest, 1200, gives 1200 * 1000 * 60 = 72,000,000 ms, which fits in an int.
     */
    private static String[] timerOptions = {"60", "1", "10", "30", "60", "120", "1200"};
    CountDownTimer countDownTimer;
    int defaultSeconds= 60 * 60; // default 1 hour
    long remainingMinutes = 0;
    /**
     * 3600 * 1000 = 3,600,000 ms. This value is replaced on every tick, so it holds the time left
     * until the countdown finishes, which sets it back to the chosen length.
     */
    long remainingMillis = defaultSeconds * 1000;
    /**
     * 0 means the next tick must start the player; pausing and onFinish reset it so a resumed
     * countdown starts playback again.
     */
    int tickCount = 0;
    private Handler handler = new Handler();
    private Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            logPosition();
        }
    };

    /**
     * Decides by the player's own state, not by the icon. Pausing cancels the timer and keeps
     * remainingMillis as the last tick left it; playing again builds a new countdown from that
     * value, whose first tick starts the sound.
     */
    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    tickCount = 0;
                    countDownTimer.cancel();
                    playButton.setImageResource(R.drawable.ic_play_arrow);
                } else {
                    playButton.setImageResource(R.drawable.ic_pause);
                    startCountdown();
                }
            }
        });
    }

    /**
     * Starts a new timer of remainingMillis with 1 s ticks and overwrites countDownTimer, so any
     * running timer must be cancelled before this is called.
     */
    private void startCountdown(){
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 1,799,400 ms left is 1799 s, shown as 29:59; seconds are not
                // zero-padded, so 65 s shows as 1:5.
                long seconds = millisUntilFinished / 1000;
                remainingMinutes = seconds / 60;
                long remainingSeconds = seconds % 60;
                remainingMillis = millisUntilFinished;
                timerText.setText(remainingMinutes + ":" + remainingSeconds);
                // on the first tick, start looping playback and restart the timer
                if (tickCount == 0)
                {
                    player.setLooping(true);
                    // start() throws on a player whose audio did not load, so that case is
                    // swallowed and the screen stays up.
                    try {
                        player.start();
                    } catch (Exception e) {

                    }
                    // Restarting measures the timer's full built length again from now, the moment
                    // playback began.
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
                tickCount++;
            }

            @Override
            public void onFinish() {

                try {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                } catch (Exception e) {

                }
                tickCount = 0;
                // The next play runs the chosen length again.
                remainingMillis = Integer.parseInt(optionSpinner.getSelectedItem().toString()) * 1000 * 60;
                countDownTimer.cancel();
                playButton.setImageResource(R.drawable.ic_play_arrow);
            }
        }.start();
    }
    /**
     * Needs musicName already set from the intent and optionSpinner already found; it leaves the
     * player prepared, or unprepared with a Snackbar if loading failed.
     */
    private void initViews() {
        parentView = findViewById(R.id.parent_view);
        playButton = findViewById(R.id.bt_play);
        coverImage = findViewById(R.id.temsiliresim);
        timerText = findViewById(R.id.sarkiadi2);
        int imgResId = getResources().getIdentifier(
                musicName,
                "drawable",
                getPackageName());
        coverImage.setImageResource(imgResId);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        new File(getFilesDir(), "shower.mp3");
        player = new MediaPlayer();

        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A pick of 10 gives 10 * 1000 * 60 = 600,000 ms. Choosing a length restarts the
                // countdown at once and shows the pause icon; countDownTimer must already exist,
                // which setUpScreen ensures during onCreate.
                int min = Integer.parseInt(adapterView.getItemAtPosition(i).toString());
                remainingMillis = min * 1000 * 60;
                countDownTimer.cancel();
                startCountdown();
                playButton.setImageResource(R.drawable.ic_pause);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setImageResource(R.drawable.ic_play_arrow);
            }
        });
        try {
            // The asset is the sound name plus .ogg, addressed by offset and length inside the
            // APK; the descriptor may be closed once setDataSource returns.
            AssetFileDescriptor fd = this.getAssets().openFd(musicName+".ogg");
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.prepare();
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        } catch (Exception e) {
            Snackbar.make(parentView, "Cannot load audio file", Snackbar.LENGTH_SHORT).show();
        }

        new ProgressHelper();

        setupPlayButton();
        logPosition();
    }

    private void logPosition() {
        player.getCurrentPosition();
    }

    public void controlClick(View view) {
        }


    @Override
    public void onBackPressed() {
        timerText.setText("");
        player.pause();
        countDownTimer.cancel();
        Intent intent = new Intent(this, PlayerMusicAlbumGrid.class);
        // The grid that opened this screen is replaced, not stacked under the new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        musicName = "short_music.mp3";

        setContentView(R.layout.activity_player_music_album_dark);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int sayiDegeri = -1;


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, timerOptions);
        optionSpinner = findViewById(R.id.option);
        optionSpinner.setAdapter(adapter);

        // Launch count that the grid reads as adCounter: a missing value (-1) becomes 0 on the
        // first open, then 1, 2 and so on. commit writes synchronously, before the grid can read
        // it.
        sayiDegeri = sharedPref.getInt("myInt", -1);
        int sayiAsil = sayiDegeri + 1;
        getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("myInt", sayiAsil);
        editor.commit();
        Log.d("sayiyititi", String.valueOf(sayiAsil));
        setUpScreen();


    }

    AdView adView;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        Tools.tintMenu(menu, Color.WHITE);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel the background task
        handler.removeCallbacks(positionTask);
        countDownTimer.cancel();
        player.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            Snackbar.make(parentView, item.getTitle(), Snackbar.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Order matters: musicName is taken from the intent before initViews reads it, and initViews
     * creates the player before startCountdown, whose first tick starts playback.
     */
    public void setUpScreen() {
        musicName = getIntent().getStringExtra("MusicAdi");
        getIntent().getStringExtra("yazilacakAd");
        adView = findViewById(R.id.adView);
        Context context = getApplicationContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", MODE_PRIVATE);
        sharedpreferences.edit();

        boolean isBought = sharedpreferences.getBoolean("isBought", false);
        if(!isBought){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
        playButton.setImageResource(R.drawable.ic_pause);
        startCountdown();
    }
}
