/*
 * Robolectric tests of the player screen reached by tapping a grid cell: sound playback, the sleep
 * timer shown in sarkiadi2, the play and pause button, the banner, the stored opening count, back
 * navigation and the toolbar menu. Screens come from AppRun.player, and the helpers below read the
 * screen's state, the private MediaPlayer field included, while idleSeconds moves the paused
 * main-looper clock so timers and posted work run.
 */
package com.solderio.sleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumDark;
import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void hostDecodesMedia() {
        AppRun.decodeMedia();
    }

    private static MediaPlayer player(PlayerMusicAlbumDark screen) {
        // Read by reflection from the screen's private field named player.
        return ReflectionHelpers.getField(screen, "player");
    }

    private static String timer(PlayerMusicAlbumDark screen) {
        return ((TextView) screen.findViewById(R.id.sarkiadi2)).getText().toString();
    }

    private static int playIcon(PlayerMusicAlbumDark screen) {
        // Which drawable resource the play button shows, telling the play icon from the pause
        // icon.
        return shadowOf(((ImageView) screen.findViewById(R.id.bt_play)).getDrawable()).getCreatedFromResId();
    }

    private static void idleSeconds(int seconds) {
        // Runs every main-looper task due within the given seconds, timer ticks included.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void soundLoopsUnderTheDefaultHourWithoutATap() throws Exception {
        PlayerMusicAlbumDark screen = AppRun.player(1);
        // Lets the player start and the countdown tick once.
        idleSeconds(1);

        assertEquals(R.drawable.shower, shadowOf(((ImageView) screen.findViewById(R.id.temsiliresim)).getDrawable()).getCreatedFromResId());
        assertTrue(player(screen).isPlaying());
        assertTrue(player(screen).isLooping());
        assertEquals(R.drawable.ic_pause, playIcon(screen));
        // The default hour counted down by one second: 60:00 less 1 s reads 59:59.
        assertEquals("59:59", timer(screen));
        // The screen stays on while the sound plays.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void bannerLoadsWhileNothingIsBought() throws Exception {
        // One child means AdView.loadAd ran and added its banner; nothing is stored as bought in
        // this test.
        assertEquals(1, ((AdView) AppRun.player(0).findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void soundWithoutAnAssetShowsTheErrorAndStaysUp() {
        // Started straight from an intent whose sound has no asset.
        Intent intent = new Intent(AppRun.context(), PlayerMusicAlbumDark.class).putExtra("MusicAdi", "missing");
        PlayerMusicAlbumDark screen = Robolectric.buildActivity(PlayerMusicAlbumDark.class, intent).setup().get();
        idleSeconds(1);

        // The failure is shown as a snackbar with this text, and the screen stays open.
        assertEquals("Cannot load audio file", AppRun.snackbarText(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void playButtonPausesAndResumesFromTheTimeLeft() throws Exception {
        PlayerMusicAlbumDark screen = AppRun.player(0);
        idleSeconds(2);
        // Pauses after 2 seconds of play.
        screen.findViewById(R.id.bt_play).performClick();
        String left = timer(screen);
        idleSeconds(5);

        assertFalse(player(screen).isPlaying());
        assertEquals(R.drawable.ic_play_arrow, playIcon(screen));
        // The countdown stands still while paused.
        assertEquals(left, timer(screen));

        screen.findViewById(R.id.bt_play).performClick();
        idleSeconds(1);
        assertTrue(player(screen).isPlaying());
        assertEquals(R.drawable.ic_pause, playIcon(screen));
        // It resumes from the time left: 60:00 less 2 s before the pause and 1 s after it is
        // 59:57, and the 5 paused seconds don't count.
        assertEquals("59:57", timer(screen));
    }

    @Test
    public void sleepTimerRestartsAtTheChosenMinutesPausesWhenItRunsOutAndPlayRunsItAgain() throws Exception {
        PlayerMusicAlbumDark screen = AppRun.player(0);
        idleSeconds(1);
        ((Spinner) screen.findViewById(R.id.option)).setSelection(1);
        // Choosing option 1 restarts the countdown from its minutes, so two seconds later it reads
        // 0:5x.
        idleSeconds(2);
        assertTrue(timer(screen).startsWith("0:5"));
        assertTrue(player(screen).isPlaying());

        // Past the chosen span the timer runs out and pauses the sound.
        idleSeconds(60);
        assertFalse(player(screen).isPlaying());
        assertEquals(R.drawable.ic_play_arrow, playIcon(screen));

        // Play after the timer has run out starts both sound and countdown again from the chosen
        // minutes.
        screen.findViewById(R.id.bt_play).performClick();
        idleSeconds(2);
        assertTrue(timer(screen).startsWith("0:5"));
        assertTrue(player(screen).isPlaying());
    }

    @Test
    public void eachOpeningAddsOneToTheStoredCount() throws Exception {
        // Opening a sound raises the stored count by one: 5 becomes 6.
        AppRun.setOpenCount(5);
        AppRun.player(0);
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(AppRun.context()).getInt("myInt", -1));
    }

    @Test
    public void backClearsTheTimerPausesAndReturnsToTheGridInPlaceOfTheOldOne() throws Exception {
        PlayerMusicAlbumDark screen = AppRun.player(0);
        idleSeconds(1);
        // Back after a second of play.
        screen.onBackPressed();
        idleSeconds(2);

        // The timer text is cleared and the sound is paused.
        assertEquals("", timer(screen));
        assertFalse(player(screen).isPlaying());
        assertTrue(screen.isFinishing());
        Intent grid = AppRun.follow(screen, PlayerMusicAlbumGrid.class).getIntent();
        // The grid is started with CLEAR_TOP, so an existing grid in the task is reused instead of
        // stacking a new one.
        assertTrue((grid.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void menuItemsAreWhiteShowTheirTitleAndHomeFinishes() throws Exception {
        PlayerMusicAlbumDark screen = AppRun.player(0);
        // The screen's toolbar serves as its action bar, so it is found under AppCompat's
        // action_bar id.
        Toolbar bar = screen.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().getItem(0);

        // The menu icons are tinted white with SRC_ATOP, as Tools.tintMenu does;
        // PorterDuffColorFilter compares color and mode.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), item.getIcon().getColorFilter());
        screen.onOptionsItemSelected(item);
        // Choosing an item shows its title in a snackbar and leaves the screen open.
        assertEquals(item.getTitle().toString(), AppRun.snackbarText(screen));
        assertFalse(screen.isFinishing());

        // The home button finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
