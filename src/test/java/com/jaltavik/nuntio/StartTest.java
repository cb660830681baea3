/*
 * Tests what a user sees at start and on ad-bearing screens, with the IabHelper stub answering
 * billing calls at once with an empty inventory. Splash must lead to MainActivity and leave the
 * shared static Splash.mIsPremium false. The second test checks that the banner and the count from
 * AdsHelper.GetAdsValue follow that flag. It sets the flag and resets it in finally, because every
 * screen reads the same static.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityForAnUnpaidUser() throws Exception {
        // The IabHelper stub calls its setup and inventory listeners inside the call, so Splash
        // has decided on its next screen by the time setup() returns.
        Intent next = StandIn.nextStarted(Robolectric.buildActivity(Splash.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Splash.mIsPremium);
    }

    @Test
    public void anUnpaidUserSeesTheBannerAndAPremiumUserNone() throws Exception {
        WorldNewsActivity unpaid = Robolectric.buildActivity(WorldNewsActivity.class).setup().get();
        // The AdView stub shows "Advertisement" only after loadAd, so this text shows the banner
        // was loaded.
        assertEquals("Advertisement", ((TextView) unpaid.findViewById(R.id.adView)).getText().toString());
        assertEquals(1, AdsHelper.GetAdsValue(unpaid));
        Robolectric.buildActivity(Webnews.class).setup();
        // The value is read through the first screen but counts screens of any class: building one
        // more unpaid screen takes it from 1 to 2.
        assertEquals(2, AdsHelper.GetAdsValue(unpaid));

        Splash.mIsPremium = true;
        try {
            Webnews premium = Robolectric.buildActivity(Webnews.class).setup().get();
            // A premium screen gets no helper, and its banner is never loaded, so the text stays
            // empty and the count stays at 2.
            assertNull(premium.adsHelper);
            assertEquals("", ((TextView) premium.findViewById(R.id.adView)).getText().toString());
            assertEquals(2, AdsHelper.GetAdsValue(premium));
        } finally {
            Splash.mIsPremium = false;
        }
    }
}
