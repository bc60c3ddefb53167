/*
 * Robolectric tests of the ad flow. The launcher downloads the ad list and images from a local
 * HTTP server on port 8765, the home banner and interstitial show the stored ads, a launch-count
 * rule decides whether an ad shows at all, and a database query picks which ad comes next. The
 * tests extend Screens for its server, settings reset and waits. The ad folder under
 * Constants.EXT_PATH_ADS and the BDD database are state shared between steps, so the first test
 * empties the folder before it starts.
 */
package com.pelvivan.rhb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;

import com.pelvivan.rhb.activity.LauncherActivity;
import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.data.BDD;
import com.pelvivan.rhb.util.AdsSwitch;
import com.pelvivan.rhb.util.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends Screens {

    @Test
    public void theServersAdFlipsIntoTheBannerAndOpensItsLinkThenTheInterstitialShows() throws Exception {
        // Serves the files under stubs/server, so the launcher's update finds an ad list and
        // images to download.
        serve(true);
        // A first start: no ad folder yet (the external storage path is fixed for the whole run).
        File folder = new File(Constants.EXT_PATH_ADS);
        // folder.list() is null when the folder does not exist, hence the isDirectory guard.
        // File.delete removes only empty folders, so the files go first.
        for (String name : folder.isDirectory() ? folder.list() : new String[0]) {
            new File(folder, name).delete();
        }
        folder.delete();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The assertions that follow rely on the launcher finishing only after the ad images are
        // on disk.
        waitFor(launcher::isFinishing);
        assertTrue(new File(Constants.EXT_PATH_ADS + "ad_histoire.png").isFile());
        assertTrue(new File(Constants.EXT_PATH_ADS + ".nomedia").isFile());

        MainActivity main = home();
        ImageView banner = (ImageView) main.findViewById(R.id.title_banner);
        // The banner gets its click listener some time after the screen opens, so the test polls
        // for it instead of clicking at once.
        waitFor(banner::hasOnClickListeners);
        banner.performClick();
        // The shadow records the ACTION_VIEW intent for the ad's link instead of starting it.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/histoire", link.getDataString());

        // With a frequency of 2, the launch after next shows the ad whose turn it is: the interstitial.
        for (int i = 0; i < 2; i++) {
            tap(main, R.id.bt_score);
            main.onBackPressed();
        }
        // The interstitial is a Dialog, and ShadowDialog keeps the latest one created.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A fetch that fails keeps the stored ads.
        serve(false);
        // With the server stopped the fetch fails, and the two ads the launcher stored stay
        // active.
        AdsSwitch.update(main);
        assertEquals(2, new BDD(main).getAllActiveADS().getCount());
    }

    @Test
    public void anImageCutOffMidDownloadLeavesNoFileBehind() throws Exception {
        serve(false);
        // A second server can take the same port only because serve(false) has just freed it. It
        // answers the .json request with a one-ad list whose three image URLs point back at
        // itself. Any other request gets 500 zero bytes and then a throw, which cuts the
        // connection mid-body.
        HttpServer cutting = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        cutting.createContext("/", exchange -> {
            String image = "\"http://localhost:8765/cut.png\"";
            boolean json = exchange.getRequestURI().getPath().endsWith(".json");
            // A response length of 0 selects chunked encoding, so the client has no length to
            // check and learns of the cut only when the stream breaks.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(json ? ("{\"enabled\":true,\"frequency\":1,\"ads\":[{\"type\":\"custom-ban\",\"id\":\"cut\","
                    + "\"action\":\"https://example.org\",\"appId\":\"org.example.cut\",\"image-mdpi\":" + image
                    + ",\"image-hdpi\":" + image + ",\"image-xhdpi\":" + image + "}]}").getBytes() : new byte[500]);
            exchange.getResponseBody().flush();
            if (!json) {
                throw new IOException("connection cut");
            }
            exchange.close();
        });
        cutting.start();
        try {
            // The assertions below assume that update has finished its download attempt by the
            // time it returns.
            AdsSwitch.update(Robolectric.buildActivity(Activity.class).get());
        } finally {
            cutting.stop(0);
        }
        // The ad row is still stored even though its image failed, but the partly written image
        // file must be gone.
        assertEquals(1, new BDD(RuntimeEnvironment.getApplication()).getAllActiveADS().getCount());
        assertFalse(new File(Constants.EXT_PATH_ADS + "cut.png").exists());
    }

    @Test
    public void anAdShowsOnEveryNthLaunchWhenEnabledAndItsImageIsThere() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new BDD(app).addAds("banner", "https://example.org", "img", "org.example.none", 1);
        settings().setAdenabled(true);
        settings().setAdfreq(2);
        // With frequency 2 and no launch counted yet, the answer is NONE. After one addLaunch, the
        // answer turns on whether the image file named after the ad id plus .png exists.
        assertEquals(AdsSwitch.ADS_TYPE.NONE, AdsSwitch.isAdToShow(app));
        settings().addLaunch();
        new File(Constants.EXT_PATH_ADS).mkdirs();
        new File(Constants.EXT_PATH_ADS + "banner.png").delete();
        assertEquals(AdsSwitch.ADS_TYPE.NONE, AdsSwitch.isAdToShow(app));
        new File(Constants.EXT_PATH_ADS + "banner.png").createNewFile();
        assertEquals(AdsSwitch.ADS_TYPE.CUSTOM, AdsSwitch.isAdToShow(app));
        settings().setAdenabled(false);
        assertEquals(AdsSwitch.ADS_TYPE.NONE, AdsSwitch.isAdToShow(app));
        settings().setAdfreq(0);
        assertEquals(AdsSwitch.ADS_TYPE.NONE, AdsSwitch.isAdToShow(app));
    }

    @Test
    public void theAdPickedIsTheLeastRecentlyUsedOfThoseNotClickedNorInstalled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BDD bdd = new BDD(app);
        // The first ad's appId is this app's own package, so it counts as installed and is never
        // picked.
        String[][] ads = {{"installed", app.getPackageName()}, {"clicked", "org.example.a"}, {"old", "org.example.b"}, {"new", "org.example.c"}};
        for (String[] ad : ads) {
            bdd.addAds(ad[0], "https://example.org", "img", ad[1], 1);
            // The pause gives each row a distinct time, so the least-recently-used order has no
            // ties.
            Thread.sleep(5);
        }
        bdd.setClick("clicked");
        // installed is excluded and clicked has been clicked, which leaves old as the oldest
        // candidate. updateTime then makes old the newest, so new comes first.
        assertEquals("old", bdd.getADS().getString(BDD.COL_ID));
        bdd.updateTime("old");
        assertEquals("new", bdd.getADS().getString(BDD.COL_ID));
        bdd.setClick("new");
        bdd.setClick("old");
        // With every remaining ad clicked, getADS returns null instead of an empty cursor.
        Cursor none = bdd.getADS();
        assertNull(none);
    }
}
