/*
 * Shows the sound list as a two-column grid and opens the player screen for a tapped sound,
 * passing its name and display name as extras. Before opening, it may show an interstitial through
 * AdManager. The choice depends on the launch count that the player screen stores under "myInt" in
 * the default preferences, on whether an ad is ready, and on the "isBought" flag in "MyPref". Any
 * menu item starts a one-time "noads" purchase through the Play Billing client connected in
 * onCreate; a completed purchase sets "isBought", which this screen, the player and the splash
 * read to skip ads.
 */
package com.solderio.sleepsounds.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sounds.common.adapter.MusicAdapter;
import app.sounds.common.ads.AdCallback;
import app.sounds.common.ads.AdManager;
import app.sounds.common.data.MusicRepository;
import app.sounds.common.model.Music;
import app.sounds.common.utils.ProgressHelper;
import app.sounds.common.utils.Tools;
import app.sounds.common.widget.GridSpacingItemDecoration;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solderio.sleepsounds.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerMusicAlbumGrid extends AppCompatActivity implements PurchasesUpdatedListener {

    private ImageButton playButton;
    private RecyclerView musicList;
    private MusicAdapter musicAdapter;
    private ProgressBar progressBar;
    private MediaPlayer player;
    private View parentView;
    private ProgressHelper progressHelper;
    Music selectedItem;
    String selectedMusic;
    SharedPreferences.Editor prefsEditor;
    private BillingClient billingClient;
    private Handler handler = new Handler();
    int adCounter=0;
    boolean adFree = false;
    private Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Refreshes the bar and reposts itself every 100 ms only while the player is playing, so the
     * loop stops by itself when playback stops; onDestroy removes any pending run.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };


    /**
     * Builds the grid and its click handling. It also sets parentView, which the click handler's
     * Snackbar needs, so it must run before any tap.
     */
    private void setUpList() {
        parentView = findViewById(R.id.parent_view);

        musicList = findViewById(R.id.recyclerView);
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        musicList.setLayoutManager(gridManager);
        int spacingInPixels = Tools.dpToPx(this, 4);
        musicList.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));
        musicList.setHasFixedSize(true);
        setTitle("");
        // Each item's name becomes the player's asset and drawable name, and its displayName
        // becomes the "yazilacakAd" extra.
        List<Music> items = MusicRepository.loadMusic(this);
        musicAdapter = new MusicAdapter(this, items);
        musicList.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(new MusicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Music obj, int position) {
                selectedItem = obj;
                selectedMusic = selectedItem.name;

                Log.d("sayi", "sayi==>"+adCounter+" Gösterildi" );

                try {
                    Intent intent;
                    // every fourth selection shows an interstitial ad first
                    if(adCounter % 4 != 3 && AdManager.adReady){
                        Log.d("sayi", "sayi==>"+adCounter+" Gösterilmedi2" );
                        selectedMusic = selectedItem.name;
                        intent = new Intent(getBaseContext(), PlayerMusicAlbumDark.class);
                        intent.putExtra("MusicAdi", selectedMusic);
                        intent.putExtra("yazilacakAd",selectedItem.displayName);
                        startActivity(intent);
                    }
                    else{
                        // Ad-free users skip the interstitial even when the count or the ad state
                        // chose this branch.
                        if (!adFree) {
                            // On this path the player opens only from onAdDismissed, after the ad
                            // is closed.
                            AdManager.showAd(PlayerMusicAlbumGrid.this, new AdCallback() {
                                @Override
                                public void onAdDismissed() {
                                    Log.d("TAG", "The ad was dismissed.");
                                    Log.d("sayi", "sayi==>"+adCounter+" Gösterilmedi" );
                                    selectedMusic = selectedItem.name;
                                    Intent intent = new Intent(getBaseContext(), PlayerMusicAlbumDark.class);
                                    intent.putExtra("MusicAdi", selectedMusic);
                                    intent.putExtra("yazilacakAd",selectedItem.displayName);
                                    startActivity(intent);
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }
                        else{
                            selectedMusic = selectedItem.name;
                            intent = new Intent(getBaseContext(), PlayerMusicAlbumDark.class);
                            intent.putExtra("MusicAdi", selectedMusic);
                            intent.putExtra("yazilacakAd",selectedItem.displayName);
                            startActivity(intent);
                        }

                    }
                } catch (Exception e) {

                    // Only exceptions thrown synchronously while building or starting the intent
                    // land here; they show a message instead of opening the player.
                    Snackbar.make(parentView, "Cannot load audio file", Snackbar.LENGTH_SHORT).show();
                }




            }
        });

        playButton = findViewById(R.id.bt_play);
        player = new MediaPlayer();
        progressHelper = new ProgressHelper();
    }

    public void controlClick(View view) {
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void updateProgress() {
        long total = player.getDuration();
        long current = player.getCurrentPosition();
        int percentage = progressHelper.percentOf(current, total);

        progressBar.setProgress(percentage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_music_album_grid);
        selectedMusic = "stream";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adCounter = sharedPref.getInt("myInt", -1);

        Context context = getApplicationContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", MODE_PRIVATE);
        // Kept for onPurchasesUpdated, which writes "isBought" through it.
        prefsEditor = sharedpreferences.edit();

        SharedPreferences.Editor editor = sharedPref.edit();

        // Writes back the value just read, so a missing key is stored as -1.
        editor.putInt("myInt", adCounter);
        editor.commit();
        Log.d("sayiasil", String.valueOf(adCounter));

        setUpList();
        // enablePendingPurchases lets purchases arrive in a pending state, and setListener routes
        // every purchase update to this activity's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        // Setup finishes asynchronously, after onCreate has returned.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(PlayerMusicAlbumGrid.this, "Connection Problem", Toast.LENGTH_SHORT).show();
            }
        });

        setUpToolbar();
        // Read once here; a purchase made while this screen is open writes the flag but leaves
        // adFree unchanged until onCreate runs again.
        adFree = sharedpreferences.getBoolean("isBought", false);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel the background task
        handler.removeCallbacks(progressTask);
        player.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startPurchase();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries details for the in-app product "noads" and stores what arrives in skuDetails. When
     * they arrive, it launches the purchase flow with the entry the map holds for "noads"; an
     * answer without a list ends there.
     */
    private void startPurchase() {
        final List<String> skuList = new ArrayList<>();
        skuList.add("noads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // INAPP marks a one-time product rather than a subscription.
        params.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (list == null) {
                    return;
                }
                for (SkuDetails skuDetails : list) {
                    // Keyed by product id, so a repeated query replaces the earlier entry instead
                    // of adding one.
                    PlayerMusicAlbumGrid.this.skuDetails.put(skuDetails.getSku(), skuDetails);
                }
                BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                billingFlowParamsBuilder.setSkuDetails(skuDetails.get("noads"));
                BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
                // Opens the Google Play purchase sheet over this activity; the result comes back
                // through onPurchasesUpdated.
                billingClient.launchBillingFlow(PlayerMusicAlbumGrid.this,billingFlowParams);
            }
        });
    }
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
        // Only an OK result with a purchase list is handled; cancellations and errors reach the
        // else branch and change nothing.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped, so ads stay on until Play reports the purchase as
                // completed.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // The flag is stored before acknowledging, and commit writes it synchronously, so
                // it is set even if acknowledgement fails.
                prefsEditor.putBoolean("isBought", true);
                prefsEditor.commit();
                // Google Play refunds purchases that are not acknowledged within three days; an
                // already acknowledged one needs no second call.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            billingResult.getResponseCode();
                        }
                    });
                }
            }
        } else {
            responseCode.getResponseCode();
        }
    }
}
