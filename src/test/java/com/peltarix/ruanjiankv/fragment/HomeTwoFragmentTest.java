/*
 * Starts HomeActivity with a chosen answer to its version check and checks what follows: a newer
 * version shows an update dialog, the current one shows nothing, and a failed check shows a banner
 * that links to the download page. The answer carries each field between a pair of identical
 * markers, as in 【版本号】1.1【版本号】.
 */
package com.peltarix.ruanjiankv.fragment;

import static com.peltarix.ruanjiankv.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.activity.HomeActivity;
import com.peltarix.ruanjiankv.activity.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class HomeTwoFragmentTest {

    @Test
    public void newVersionShowsNoticeThatOpensTheLink() throws Exception {
        HomeActivity activity = HomeActivityTest.start(new MockResponse()
                .setBody("【版本号】1.1【版本号】【公告】修复问题【公告】【链接】http://download.example/new.apk【链接】"));
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://download.example/new.apk"), open.getData());
        // Opening the link leaves the dialog up, and with cancelling off it stays in front of the
        // app.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        // 1.0 is treated as the current version, so no dialog appears and the banner stays empty.
        HomeActivity activity = HomeActivityTest.start(new MockResponse().setBody("【版本号】1.0【版本号】【公告】无【公告】"));
        // Gives the check's response real time to come back before the main looper is drained;
        // there is nothing to await here because a current version shows nothing.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(((ImageView) activity.findViewById(R.id.banner)).getDrawable());
    }

    @Test
    public void failedCheckShowsTheBannerThatOpensTheDownloadPage() throws Exception {
        // A null response gives the version check no answer, which takes the failure path.
        HomeActivity activity = HomeActivityTest.start(null);
        ImageView banner = activity.findViewById(R.id.banner);
        await(() -> banner.getDrawable() != null);
        assertEquals(R.mipmap.banner_two, shadowOf(banner.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.banner_card).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://download.example/app"), open.getData());
    }
}
