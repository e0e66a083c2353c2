/*
 * Shows a splash layout for 7 seconds while AdManager loads an interstitial, then opens the sound
 * grid. Unless "isBought" is set in "MyPref", the ad is shown first and the grid opens only after
 * it is dismissed. It also stores 1 under "sayac" in the default preferences.
 */
package com.solderio.sleepsounds.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.solderio.sleepsounds.R;
import com.google.android.gms.ads.AdRequest;

import app.sounds.common.ads.AdCallback;
import app.sounds.common.ads.AdManager;

public class SplashActivity extends AppCompatActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pref.edit().putInt("sayac",1).commit();
        Context context = getApplicationContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", MODE_PRIVATE);

        final boolean isBought = sharedpreferences.getBoolean("isBought", false);




        new AdRequest.Builder().build();
        // Loading starts now so the ad has the full delay to become ready before showAd.
        AdManager.load(this);


        handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                if(!isBought){
                    AdManager.showAd(SplashActivity.this, new AdCallback() {
                        @Override
                        public void onAdDismissed() {

                            // Finishing first removes the splash from the back stack, so Back from
                            // the grid does not return here.
                            finish();

                            Intent i = new Intent(SplashActivity.this, PlayerMusicAlbumGrid.class);
                            startActivity(i);

                        }
                    });
                }
                else{
                    finish();

                    Intent i = new Intent(SplashActivity.this, PlayerMusicAlbumGrid.class);
                    startActivity(i);

                }

            }
        }, 7000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // a screen left before the delay shows no ad and opens no grid
        handler.removeCallbacksAndMessages(null);
    }
}
