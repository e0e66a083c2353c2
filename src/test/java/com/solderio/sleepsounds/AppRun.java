/*
 * Steps shared by the Robolectric tests to drive the app like a user: start the launcher activity,
 * wait out the splash, open the grid, tap a cell and open the player. Each step builds the next
 * activity from the intent the previous one actually sent, so the tests check the real navigation.
 * It also sets and reads the stored values the app keeps: the opening count and the purchase flag.
 */
package com.solderio.sleepsounds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumDark;
import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumGrid;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Runs the app as a person would: from the launcher, through the screens that each one starts. */
final class AppRun {

    /** The host's decoder: Robolectric's MediaPlayer plays only sources that it has media info for. */
    static void decodeMedia() {
        // Every data source reports a 3000 ms length and prepares with no delay, so the players in
        // the tests can start.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity launch() throws ClassNotFoundException {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The launcher class is read from the manifest's launch intent, so the tests follow
        // whichever activity the app declares.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, resume and makes the activity visible, as a real launch would.
        return Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
    }

    /** Starts the activity that from started last, from the intent that it sent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a later call sees only
        // activities started after this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static PlayerMusicAlbumGrid grid() throws ClassNotFoundException {
        Activity splash = launch();
        // The splash moves on after a delay that ends between 6.9 and 7 seconds; idling 7 seconds
        // of the paused main looper runs it.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        return follow(splash, PlayerMusicAlbumGrid.class);
    }

    static void tap(PlayerMusicAlbumGrid grid, int position) {
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // The cell must already be laid out; otherwise the view holder is null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static PlayerMusicAlbumDark player(int position) throws ClassNotFoundException {
        PlayerMusicAlbumGrid grid = grid();
        tap(grid, position);
        return follow(grid, PlayerMusicAlbumDark.class);
    }

    static void setOpenCount(int count) {
        // commit writes at once, so an activity created next reads the new count.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("myInt", count).commit();
    }

    static boolean isBought() {
        // The flag is false until the app stores a purchase.
        return context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isBought", false);
    }

    static String snackbarText(Activity activity) {
        // Lets the posted work that shows the snackbar run before its text is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
