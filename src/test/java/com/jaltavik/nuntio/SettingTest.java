/*
 * Tests the Setting screen: its three checkboxes (remove cache, load images, stay awake) and the
 * links it offers. The first test builds a NewsViewer for one fixed site before and after the
 * boxes are unchecked. It checks that the viewer reads the stored choices when it is created:
 * image loading, the keep-screen-on window flag, and whether destroying the viewer clears the
 * WebView cache. The second test clicks the rate, share, social and pro entries and checks what
 * each one starts or shows.
 */
package com.jaltavik.nuntio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Tech Gaulois with id 4, whose normal URL points at port 18089 on the loopback address, the
     * default port StandIn.start uses.
     */
    static final News SITE = new News(4, "fr-tech", "null", "null", "FR", "null", "Tech Gaulois", "Technology news",
            "http://127.0.0.1:18089/sites/fr-tech", "null", "r1004", "null", "null", "null", null);

    /**
     * Builds and sets up a viewer for SITE, passed as the "NewsInfo" extra, so it reads the
     * settings stored at that moment.
     */
    static ActivityController<NewsViewer> viewer(MainActivity main) {
        return Robolectric.buildActivity(NewsViewer.class, new Intent(main, NewsViewer.class).putExtra("NewsInfo", SITE)).setup();
    }

    /**
     * True when the viewer's window carries FLAG_KEEP_SCREEN_ON.
     */
    static boolean keepsScreenOn(NewsViewer viewer) {
        return (viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void choicesReachTheViewer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Setting setting = StandIn.open(Setting.class, shadowOf(main).getNextStartedActivity());
        CheckBox cache = (CheckBox) setting.findViewById(R.id.CheckBoxRemoveCache);
        CheckBox images = (CheckBox) setting.findViewById(R.id.CheckBoxLoadImage);
        CheckBox awake = (CheckBox) setting.findViewById(R.id.CheckBoxStayAwake);
        // All three boxes start checked.
        assertTrue(cache.isChecked() && images.isChecked() && awake.isChecked());

        // With the defaults, images load and the screen stays on; destroying the viewer must clear
        // the WebView cache.
        ActivityController<NewsViewer> before = viewer(main);
        WebView web = (WebView) before.get().findViewById(R.id.webView);
        assertTrue(web.getSettings().getLoadsImagesAutomatically());
        assertTrue(keepsScreenOn(before.get()));
        before.pause().stop().destroy();
        assertTrue(shadowOf(web).wasClearCacheCalled());

        // Unchecking the boxes stores the choices; a viewer built after that must load no images,
        // leave the screen free to sleep and keep its cache.
        cache.setChecked(false);
        images.setChecked(false);
        awake.setChecked(false);
        ActivityController<NewsViewer> after = viewer(main);
        web = (WebView) after.get().findViewById(R.id.webView);
        assertFalse(web.getSettings().getLoadsImagesAutomatically());
        assertFalse(keepsScreenOn(after.get()));
        after.pause().stop().destroy();
        assertFalse(shadowOf(web).wasClearCacheCalled());

        // the boxes show the stored choices
        Setting again = Robolectric.buildActivity(Setting.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.CheckBoxLoadImage)).isChecked());
    }

    @Test
    public void linksShareAndPro() {
        // Rate opens the app's store page and share goes through a chooser whose wrapped intent
        // starts with the share text. The social icon starts an ACTION_VIEW intent, and the pro
        // entry shows a dialog with the pro message.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.LinearLayoutRate).performClick();
        assertEquals("market://details?id=com.jaltavik.nuntio", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.LinearLayoutShare).performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(setting.getString(R.string.setting_share_body)));
        setting.findViewById(R.id.ImageViewTwitter).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(setting).getNextStartedActivity().getAction());
        setting.findViewById(R.id.LinearLayoutNuntioPro).performClick();
        assertEquals(setting.getString(R.string.nuntio_pro_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
