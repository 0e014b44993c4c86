/*
 * Exercises the screens around the galleries: the in-app browser that casts video pages, the help
 * dialog and document, share and rating from the drawer, drawer navigation, the two mirroring
 * screens, and the back key. Each test starts screens through the base-class helpers, then clicks
 * views or calls the activity's navigation handler. It checks the result in the WebView shadow,
 * the next started intent, the latest dialog or the latest toast. Where a test switches the
 * network off or stops the HTTP server, it does so before the action whose reaction it checks.
 */
package com.beltanor.mediacast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beltanor.mediacast.R;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;

/** The browser, help, share and rate, the drawer, the mirroring screens and back. */
public class ScreensTest extends AppTestBase {

    /**
     * Calls the activity's navigation handler with the real menu item, as a drawer tap would, and
     * calls idle before the caller looks at dialogs or started intents.
     */
    private static void select(BaseeActivity activity, int item) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(item));
        idle();
    }

    /**
     * Returns the next started activity's class name, or its action when the intent has no
     * component, or null when nothing was started; each call takes one intent off the shadow's
     * queue.
     */
    private static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Gathers text depth-first: a TextView gives its own text, a ViewGroup joins its children's
     * text with newlines, and any other view gives an empty string.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(allText(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    @Test
    public void browserCastsTheFirstWatchPageOnceAndItsButtonsWork() {
        ConnectableDevice tv = connect(start(GalleryImageActivity.class));
        WebActivity web = start(WebActivity.class);
        WebView page = web.findViewById(R.id.sitesWebView);
        ShadowWebView shadow = shadowOf(page);
        // The browser opens on the search start page.
        assertEquals("https://www.google.com", shadow.getLastLoadedUrl());

        // The watch page goes through the client's override hook and a resource load follows;
        // after both, the TV holds the watch page's URL as video and the search bar shows it.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://m.youtube.com/watch?v=first");
        shadow.getWebViewClient().onLoadResource(page, "https://m.youtube.com/player.js");
        assertEquals("https://m.youtube.com/watch?v=first", tv.getMediaInfo().getUrl());
        assertEquals("video/*", tv.getMediaInfo().getMimeType());
        assertEquals("https://m.youtube.com/watch?v=first", ((EditText) web.findViewById(R.id.searchBar)).getText().toString());
        MediaInfo cast = tv.getMediaInfo();
        // A second watch page and resource load leave the very same MediaInfo object on the TV, so
        // only the first watch page is cast.
        page.loadUrl("https://m.youtube.com/watch?v=second");
        shadow.getWebViewClient().onLoadResource(page, "https://m.youtube.com/player.js");
        assertSame(cast, tv.getMediaInfo());

        // With history reported, Back calls goBack exactly once.
        shadow.setCanGoBack(true);
        web.findViewById(R.id.webviewBack).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        // Reload loads the current page again.
        web.findViewById(R.id.webviewReload).performClick();
        assertEquals("https://m.youtube.com/watch?v=second", shadow.getLastLoadedUrl());
        // With no active network, Reload shows the offline toast instead of loading.
        shadowOf((ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.loadUrl("https://example.com/");
        web.findViewById(R.id.webviewReload).performClick();
        assertEquals("Oops!! There is no internet connection. Please enable your internet connection.", ShadowToast.getTextOfLatestToast());
        web.findViewById(R.id.webviewForward).performClick();
        // Forward is expected to call goForward only when the page reports it can go forward.
        assertEquals(page.canGoForward() ? 1 : 0, shadow.getGoForwardInvocations());
        web.findViewById(R.id.webviewClose).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void reloadInABrowserOpenedOfflineLoadsTheStartPage() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is off before the screen starts, so the start page is never loaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebActivity web = start(WebActivity.class);
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.sitesWebView));
        assertNull(page.getLastLoadedUrl());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, Reload loads the start page, since no page had loaded before.
        web.findViewById(R.id.webviewReload).performClick();
        assertEquals("https://www.google.com", page.getLastLoadedUrl());
    }

    @Test
    public void helpDialogOpensSupportedDevicesAndTheHelpDocument() throws Exception {
        GalleryImageActivity activity = start(GalleryImageActivity.class);
        openPicker(activity);
        // The help dialog opens from the info icon inside the picker dialog.
        latestDialog().findViewById(R.id.infoIcon).performClick();
        Dialog help = latestDialog();
        // Supported devices opens a further dialog, different from the help one, whose text names
        // Chromecast.
        help.findViewById(R.id.supportedDevices).performClick();
        assertNotSame(help, latestDialog());
        assertTrue(allText(latestDialog().getWindow().getDecorView()).contains("Chromecast"));
        // The help row opens the help screen, which holds a PDF view, and the bundled help.pdf
        // asset begins with the PDF signature.
        help.findViewById(R.id.helpLayout).performClick();
        HelpActivity document = follow(activity, HelpActivity.class);
        assertTrue(document.findViewById(R.id.pdfv) instanceof PDFView);
        try (InputStream pdf = document.getAssets().open("help.pdf")) {
            assertEquals("%PDF", new String(pdf.readNBytes(4), "US-ASCII"));
        }
        // Cancel dismisses the help dialog, which is still the one held here.
        help.findViewById(R.id.cancelText).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void shareSendsTheStoreLinkAndRatingFeedbackOpensAnEmailChooser() {
        GalleryImageActivity activity = start(GalleryImageActivity.class);
        // Share starts an ACTION_SEND with plain text that ends in the app's store link.
        select(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.beltanor.mediacast"));

        // Rate shows the rating dialog; a one-star rating with feedback text, once submitted,
        // opens an email chooser whose inner intent carries that text and the feedback address,
        // and the screen finishes.
        select(activity, R.id.nav_rate);
        RatingDialog rating = (RatingDialog) latestDialog();
        assertTrue(rating.isShowing());
        rating.getRatingBarView().setRating(1);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("More TVs please");
        rating.getFormSumbitTextView().performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("More TVs please", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("feedback@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensButNotTheOneShowingAndStartTheServerFirst() {
        GalleryImageActivity activity = start(GalleryImageActivity.class);
        // The server is stopped first, so the next drawer tap must start it again before opening
        // the video gallery.
        app.mAndroidHTTPServer.stop();
        select(activity, R.id.video_gallery);
        assertTrue(app.mAndroidHTTPServer.isAlive());
        assertEquals(GalleryVideoActivity.class.getName(), opened(activity));
        // Choosing the gallery that is already showing starts nothing.
        select(activity, R.id.image_gallery);
        assertNull(opened(activity));
        // The remaining items are paired by index with the screen each must open.
        int[] items = {R.id.audio_gallery, R.id.menu_web, R.id.nav_screen_mirror, R.id.nav_screen_mirror_pc, R.id.nav_help};
        Class<?>[] screens = {GalleryAudioActivity.class, WebActivity.class, ScreenMirroringActivity.class, ScreenMirroringPCActivity.class, HelpActivity.class};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertEquals(screens[i].getName(), opened(activity));
        }
        // Devices shows the picker dialog and leaves the drawer closed.
        select(activity, R.id.nav_devices);
        assertTrue(latestDialog().isShowing());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void mirroringButtonsOpenCastSettingsAndTheCastButtonHidesWhereItShould() {
        ScreenMirroringActivity phone = start(ScreenMirroringActivity.class);
        phone.findViewById(R.id.mirrorButton).performClick();
        // The mirror button opens the system cast settings.
        assertEquals(Settings.ACTION_CAST_SETTINGS, opened(phone));
        // The phone mirroring screen hides the cast item, and its Devices entry shows no new
        // dialog, so the latest dialog is the same object as before.
        assertFalse(phone.connectedMenu.isVisible());
        Dialog before = latestDialog();
        select(phone, R.id.nav_devices);
        assertSame(before, latestDialog());

        ScreenMirroringPCActivity pc = start(ScreenMirroringPCActivity.class);
        pc.findViewById(R.id.mirrorButton).performClick();
        assertEquals(Settings.ACTION_CAST_SETTINGS, opened(pc));
        // The PC mirroring screen keeps the cast item visible; the help screen hides it.
        assertTrue(pc.connectedMenu.isVisible());

        assertFalse(start(HelpActivity.class).connectedMenu.isVisible());
    }

    @Test
    public void backClosesTheDrawerFirstAndMovesThePhotoScreenBackWhileConnected() {
        GalleryImageActivity photos = start(GalleryImageActivity.class);
        // Not the task's root, where Android itself would move the task back.
        shadowOf(photos).setIsTaskRoot(false);
        DrawerLayout drawer = photos.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        photos.onBackPressed();
        // The drawer slides shut as it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Runs the drawer's scroll step by hand so the slide reaches its end before the drawer is
        // checked.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closed the drawer, and the screen stays open.
        assertFalse(photos.isFinishing());

        connect(photos);
        // With a TV connected, Back on the photo screen moves the task to the background instead
        // of finishing the screen.
        photos.onBackPressed();
        assertTrue(shadowOf(photos).isTaskMovedToBack());
        assertFalse(photos.isFinishing());

        // Another screen goes back as usual.
        GalleryVideoActivity videos = start(GalleryVideoActivity.class);
        shadowOf(videos).setIsTaskRoot(false);
        videos.onBackPressed();
        // The video screen does not move the task back.
        assertFalse(shadowOf(videos).isTaskMovedToBack());
    }
}
