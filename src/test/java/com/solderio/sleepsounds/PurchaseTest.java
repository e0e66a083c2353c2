/*
 * Robolectric tests of the remove-ads purchase on the grid: buying noads stores the isBought flag,
 * acknowledges the purchase once, and from then on no screen shows a banner or interstitial. Each
 * test feeds purchases straight into the grid's onPurchasesUpdated, built from the JSON Play
 * sends, and billingOf swaps a Mockito mock into the grid so its acknowledgements can be checked
 * without reaching the store.
 */
package com.solderio.sleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumDark;
import com.solderio.sleepsounds.activity.player.PlayerMusicAlbumGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void hostDecodesMedia() {
        AppRun.decodeMedia();
    }

    private static BillingResult result(int code) {
        // A billing result carrying only a response code.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A purchase of "noads" as Play delivers it: its purchaseState is 0 when bought, 4 while pending. */
    private static Purchase noads(int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"noads\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    private static BillingClient billingOf(PlayerMusicAlbumGrid grid) {
        BillingClient billing = mock(BillingClient.class);
        // Replaces the grid's private billingClient field, so calls made after this go to the
        // returned mock.
        ReflectionHelpers.setField(grid, "billingClient", billing);
        return billing;
    }

    @Test
    public void removeAdsWithoutThePlayStoreBuysNothing() throws Exception {
        PlayerMusicAlbumGrid grid = AppRun.grid();
        Toolbar toolbar = grid.findViewById(R.id.toolbar);
        // Chosen with the grid's own billing client left in place.
        toolbar.getMenu().performIdentifierAction(R.id.action_remove_ads, 0);
        ShadowLooper.idleMainLooper();

        assertFalse(grid.isFinishing());
        // No purchase came back, so the grid stays and nothing is stored.
        assertFalse(AppRun.isBought());
    }

    @Test
    public void aPurchasedNoadsIsStoredAndAcknowledgedOnce() throws Exception {
        PlayerMusicAlbumGrid grid = AppRun.grid();
        BillingClient billing = billingOf(grid);
        // OK with a bought, unacknowledged noads: stored and acknowledged.
        grid.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(noads(0, false)));

        assertTrue(AppRun.isBought());
        // Acknowledged with the purchase's own token.
        verify(billing).acknowledgePurchase(argThat((AcknowledgePurchaseParams p) -> p.getPurchaseToken().equals("token")), any());

        // A new mock, so the earlier acknowledgement doesn't count in the check below.
        billing = billingOf(grid);
        grid.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(noads(0, true)));
        // A purchase already acknowledged isn't acknowledged again.
        verify(billing, never()).acknowledgePurchase(any(), any());
    }

    @Test
    public void aPendingPurchaseOrAFailedResultStoresNothing() throws Exception {
        PlayerMusicAlbumGrid grid = AppRun.grid();
        // A pending purchase (state 4) with an OK result.
        grid.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(noads(4, false)));
        // A bought purchase with a canceled result.
        grid.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), Collections.singletonList(noads(0, false)));
        assertFalse(AppRun.isBought());
    }

    @Test
    public void afterThePurchaseNoScreenShowsAnAd() throws Exception {
        PlayerMusicAlbumGrid grid = AppRun.grid();
        billingOf(grid);
        grid.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(noads(0, false)));
        // A count of 3 would make the next tap show an interstitial if ads were still on.
        AppRun.setOpenCount(3);
        int dialogs = ShadowDialog.getShownDialogs().size();

        Activity splash = AppRun.launch();
        // After the purchase the splash still moves on after its delay, and, as the dialog count
        // at the end shows, without an interstitial.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        grid = AppRun.follow(splash, PlayerMusicAlbumGrid.class);
        // Four openings in a row, with a stored count going up from 3, so one that would be due
        // for an interstitial falls among them.
        for (int tap = 0; tap < 4; tap++) {
            // Each player starts at once, since follow finds it without any idling for an ad.
            AppRun.tap(grid, tap);
            PlayerMusicAlbumDark player = AppRun.follow(grid, PlayerMusicAlbumDark.class);
            // No child: the banner was never loaded.
            assertEquals(0, ((AdView) player.findViewById(R.id.adView)).getChildCount());
        }
        // No dialog was shown on the splash or on any of the four openings.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
