/*
 * Robolectric tests of the first two screens and the way into the player: the splash reached from
 * the launcher, the interstitial it shows when its delay ends, the grid of sounds, and the tap
 * that opens the player, sometimes after an interstitial. Each test drives real activities through
 * AppRun and follows the intents they send. AdManager.adReady is static and outlives a test, so
 * the @Before clears it and each test's ad state comes only from the screens it starts.
 */
package com.solderio.sleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sounds.common.ads.AdManager;
import app.sounds.common.data.MusicRepository;
import app.sounds.common.model.Music;

import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumDark;
import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumGrid;
import com.solderio.sleepsounds.activity.player.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndGridTest {

    @Before
    public void hostDecodesMediaAndNoAdIsLoaded() {
        AppRun.decodeMedia();
        AdManager.adReady = false;
    }

    @Test
    public void launcherShowsSplashThenInterstitialThenGrid() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(shadowOf(splash).getContentView());
        // Launching has already loaded an interstitial, because InterstitialAd.load answers
        // synchronously.
        assertTrue(AdManager.adReady);

        // At 6.9 seconds the splash has done nothing yet: no activity started and no dialog.
        ShadowLooper.idleMainLooper(6900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // At 7 seconds the interstitial's dialog shows and is dismissed at once; the dismissal
        // runs from a message on the main looper, so the same idling lets the splash finish and
        // start the grid.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(splash.isFinishing());
        AppRun.follow(splash, PlayerMusicAlbumGrid.class);
    }

    @Test
    public void backOnTheSplashCancelsTheInterstitialAndTheGrid() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back and then destroying the splash must drop its pending step; idling past 7 seconds
        // proves that nothing ran.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void gridListsEverySoundInTwoColumnsUnderItsToolbar() throws Exception {
        PlayerMusicAlbumGrid grid = AppRun.grid();
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        List<Music> sounds = MusicRepository.loadMusic(grid);
        // One cell per entry of the two string arrays, checked cell by cell below for text and
        // cover.
        assertEquals(sounds.size(), list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        for (int i = 0; i < sounds.size(); i++) {
            View cell = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(sounds.get(i).displayName, ((TextView) cell.findViewById(R.id.name)).getText().toString());
            int cover = grid.getResources().getIdentifier(sounds.get(i).name, "drawable", grid.getPackageName());
            // The cover must be the drawable whose name equals the sound's name, found the same
            // way the adapter finds it.
            assertEquals(cover, shadowOf(((ImageView) cell.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        }
        View first = list.getChildAt(0);
        // Same top and a gap between them: the first two cells share a row, separated by the grid
        // spacing.
        assertEquals(first.getTop(), list.getChildAt(1).getTop());
        assertTrue(list.getChildAt(1).getLeft() > first.getRight());
        // The grid's toolbar offers removing ads as its first menu item.
        assertEquals(grid.getString(R.string.remove_ads), ((Toolbar) grid.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle());
    }

    @Test
    public void tapOpensThePlayerAtOnceWhenNoInterstitialIsDue() throws Exception {
        PlayerMusicAlbumGrid grid = AppRun.grid();
        // Position 1 of the sounds list, whose name the intent below must carry.
        Music shower = MusicRepository.loadMusic(grid).get(1);
        int dialogs = ShadowDialog.getShownDialogs().size();

        // With the stored count at its default, the tap starts the player at once, without an
        // interstitial, even though one is loaded again after the splash's dismissal.
        AppRun.tap(grid, 1);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(PlayerMusicAlbumDark.class.getName(), intent.getComponent().getClassName());
        // The player gets the sound's name under MusicAdi and its display name under yazilacakAd.
        assertEquals("shower", intent.getStringExtra("MusicAdi"));
        assertEquals(shower.displayName, intent.getStringExtra("yazilacakAd"));

        // With no interstitial ready, AdManager.showAd calls back at once, so the tap must still
        // start the player.
        AdManager.adReady = false;
        AppRun.tap(grid, 2);
        // The first intent was already taken off the queue, so this is the second tap's.
        assertNotNull(shadowOf(grid).getNextStartedActivity());
        // Neither tap showed a dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void everyFourthOpeningShowsTheInterstitialBeforeThePlayer() throws Exception {
        // A stored count of 3 makes the next tap due for an interstitial.
        AppRun.setOpenCount(3);
        PlayerMusicAlbumGrid grid = AppRun.grid();
        int dialogs = ShadowDialog.getShownDialogs().size();

        AppRun.tap(grid, 0);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // peek leaves the queue as it is: the player waits for the ad's dismissal.
        assertNull(shadowOf(grid).peekNextStartedActivity());
        // Runs the dismissal message, which lets the grid start the player.
        ShadowLooper.idleMainLooper();
        // Position 0 is the sound named rain.
        assertEquals("rain", AppRun.follow(grid, PlayerMusicAlbumDark.class).getIntent().getStringExtra("MusicAdi"));
    }
}
