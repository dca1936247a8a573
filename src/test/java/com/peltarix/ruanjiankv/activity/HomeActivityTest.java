/*
 * Drives the home screen under Robolectric: start() routes the update host to a local server, or
 * to a closed one, builds HomeActivity through resume and drains the main looper; the tests then
 * read its pager, tabs, dialogs, toasts and started intents. Whether the all-files access dialog
 * appears, and which toast follows it, comes from the app-op mode, which requestAccess sets before
 * and after the trip to settings. The browser page (tag f0) and the share page (tag f1) are found
 * through the activity's FragmentManager.
 */
package com.peltarix.ruanjiankv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.TestHost;
import com.peltarix.ruanjiankv.adapter.PagerAdapter;
import com.peltarix.ruanjiankv.fragment.HomeTwoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Sets the all-files access (AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, hidden in the SDK). */
    private static void setAllFilesAccess(boolean granted) {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Robolectric's ShadowAppOpsManager holds the mode that the app reads back for this uid
        // and package.
        shadowOf(appOps).setMode(92, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Starts the home screen; the local update server answers with updateReply, or is down for null. */
    public static HomeActivity start(MockResponse updateReply) throws Exception {
        // For null the server is started, routed to and then shut down, so requests to the update
        // host fail instead of leaving the machine.
        if (updateReply == null) {
            TestHost.https().shutdown();
        } else {
            TestHost.https(updateReply);
        }
        // setup() runs through create, start and resume, so any dialog or request from onCreate is
        // already under way.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work those steps posted, such as showing the dialog, before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static HomeActivity start() throws Exception {
        // A reply whose version is 1.0 between the two markers.
        return start(new MockResponse().setBody("【版本号】1.0【版本号】"));
    }

    public static WebView browserPage(HomeActivity activity) {
        // The pages of LanzouPagerAdapter go into the activity's FragmentManager under "f" plus
        // the item id, which by default is the position, so f0 is the first tab's page.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f0");
        // Expects the WebView to be the page root's first child.
        return (WebView) ((ViewGroup) page.requireView()).getChildAt(0);
    }

    /** Asks for all-files access from the dialog; the user comes back from settings with or without it. */
    private static void requestAccess(boolean granted) throws Exception {
        // Access is off at start, so the dialog shows and its positive button opens settings.
        setAllFilesAccess(false);
        HomeActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The settings screen must be opened for this app's own package.
        assertEquals(Uri.parse("package:com.peltarix.ruanjiankv"), settings.getData());
        // The mode is set before the result comes back, and the result code is always CANCELED, so
        // the app can only tell the outcome from the mode.
        setAllFilesAccess(granted);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void homeShowsOneTabPerAppListEntry() throws Exception {
        HomeActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Fragment page = ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Checks the ViewPager's current page both by type and by being resumed.
        assertTrue(page instanceof HomeTwoFragment && page.isResumed());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // Tab titles come from the app list: two entries give two tabs.
        assertEquals("软件库", tabs.getTabAt(0).getText());
        assertEquals("分享", tabs.getTabAt(1).getText());
    }

    @Test
    public void permissionDialogOnlyWithoutAccessAndRefusingClosesIt() throws Exception {
        setAllFilesAccess(true);
        start();
        // With access granted, start shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        setAllFilesAccess(false);
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button only closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantedRequestToastsSuccess() throws Exception {
        requestAccess(true);
        assertEquals("获取权限成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRequestToastsFailure() throws Exception {
        requestAccess(false);
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserTabLoadsItsUrlOnEverySelection() throws Exception {
        HomeActivity activity = start();
        WebView webView = browserPage(activity);
        // The browser page loads its home URL when it is first shown.
        assertEquals("https://apps.example/", shadowOf(webView).getLastLoadedUrl());
        TabLayout tabs = activity.findViewById(R.id.tabs);

        webView.loadUrl("https://apps.example/page");
        tabs.selectTab(tabs.getTabAt(1));
        // Going to the share tab and back loads the home URL again, replacing the page that was
        // loaded.
        tabs.selectTab(tabs.getTabAt(0));
        assertEquals("https://apps.example/", shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl("https://apps.example/page");
        // Selecting the tab that is already selected also reloads the home URL.
        tabs.selectTab(tabs.getTabAt(0));
        assertEquals("https://apps.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageElseFinishesAndDoesNothingOnTheSharePage() throws Exception {
        HomeActivity activity = start();
        WebView webView = browserPage(activity);
        // The user follows a link from the first page.
        shadowOf(webView).pushEntryToHistory("https://apps.example/");
        // Two history entries, so the WebView can go back once.
        shadowOf(webView).pushEntryToHistory("https://apps.example/page");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.selectTab(tabs.getTabAt(1));
        // On the share tab, back must not touch the WebView.
        activity.onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        tabs.selectTab(tabs.getTabAt(0));
        activity.onBackPressed();
        // On the browser tab, the first back goes back in the page and keeps the activity open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // History has no earlier entry now, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheBundledApkThroughTheFileProvider() throws Exception {
        HomeActivity activity = start();
        String apk = "资源空间软件库【最牛的软件库】.apk";
        // f1 is the second tab's page; its button starts the share.
        activity.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.android.package-archive", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider, not a file path.
        assertEquals("content://com.peltarix.ruanjiankv.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        try (InputStream asset = activity.getAssets().open(apk)) {
            // The asset is copied into the cache directory before sharing, byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(activity.getCacheDir(), apk).toPath()));
        }
    }
}
