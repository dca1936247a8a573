/*
 * Starts a download from HomeActivity's browser page and works through the dialog it opens: a
 * direct download saved under the chosen name followed by the install button, and on the other
 * path the browser button and the checks on the file name. startDownload loads a page whose title
 * becomes the proposed name, fires the WebView's download listener with an APK MIME type and
 * returns the dialog that appears.
 */
package com.peltarix.ruanjiankv.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.TestHost;
import com.peltarix.ruanjiankv.activity.HomeActivity;
import com.peltarix.ruanjiankv.activity.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    /** The page (whose title this host reports as its URL) starts a download of url. */
    private static AlertDialog startDownload(HomeActivity activity, String title, String url) {
        WebView webView = HomeActivityTest.browserPage(activity);
        webView.loadUrl(title);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void directDownloadSavesTheGivenNameAndOffersInstall() throws Exception {
        byte[] apk = new byte[48 * 1024];
        // Seed 7 makes the 48 × 1024 = 49152 random bytes the same on every run, so the saved file
        // can be compared byte for byte.
        new Random(7).nextBytes(apk);
        String url = TestHost.serveFile(apk).url("/app.apk").toString();
        // The device's storage has room for it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        HomeActivity activity = HomeActivityTest.start();
        AlertDialog dialog = startDownload(activity, "app.apk", url);
        TextView progressText = dialog.findViewById(R.id.progress_text);
        TextView name = dialog.findViewById(R.id.textInputEditText);
        // The proposed name is the page title; it is replaced before the download starts.
        assertEquals("app.apk", name.getText().toString());
        name.setText("new.apk");

        dialog.findViewById(R.id.button2).performClick();
        TestHost.await(() -> "下载完成".contentEquals(progressText.getText()));
        // The file lands in the 无极库 folder of external storage under the name typed in the dialog.
        File saved = new File(Environment.getExternalStorageDirectory(), "无极库/new.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // 49152 bytes / 1024 = 48, shown with two decimals and a "kb" suffix.
        assertEquals("48.00kb", ((TextView) dialog.findViewById(R.id.total_bytes)).getText().toString());

        TextView install = dialog.findViewById(R.id.button2);
        // Once the download finishes, the same button turns into the install action.
        assertEquals("安装", install.getText().toString());
        install.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The APK is handed over as a content URI from the app's file provider, not as a file
        // path.
        assertEquals("com.peltarix.ruanjiankv.fileprovider", open.getData().getAuthority());
        assertTrue(open.getData().getPath().endsWith("/无极库/new.apk"));
    }

    @Test
    public void dialogOpensTheBrowserAndRejectsBadNames() throws Exception {
        HomeActivity activity = HomeActivityTest.start();
        // The title "../x" becomes the proposed name, so the first save tap checks a name that
        // points into a parent folder.
        AlertDialog dialog = startDownload(activity, "../x", "http://files.example/x");
        TextInputLayout layout = dialog.findViewById(R.id.textInputLayout);
        TextInputEditText name = dialog.findViewById(R.id.textInputEditText);

        dialog.findViewById(R.id.button1).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://files.example/x"), browser.getData());

        dialog.findViewById(R.id.button2).performClick();
        assertEquals("文件名称无效", String.valueOf(layout.getError()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "无极库").exists());

        name.setText("");
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("请输入文件名称", String.valueOf(layout.getError()));
        // Neither rejected save starts an activity; getNextStartedActivity already took the
        // browser intent off the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
