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
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.activity.HomeActivity;
import com.peltarix.ruanjiankv.activity.HomeActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Serves the bytes as a file that honours Range requests, slowly enough to report progress. */
    public static MockWebServer serveFile(MockWebServer server, byte[] file) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                String end = range == null ? "" : range.replaceAll("bytes=\\d+-", "");
                int to = end.isEmpty() ? file.length - 1 : Integer.parseInt(end);
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + file.length)
                        .setBody(new Buffer().write(file, from, to - from + 1))
                        .throttleBody(4 * 1024, 500, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        return server;
    }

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
    public void directDownloadSavesThePageTitleAndOffersInstall() throws Exception {
        byte[] apk = new byte[48 * 1024];
        new Random(7).nextBytes(apk);
        String url = serveFile(server, apk).url("/app.apk").toString();
        // The device's storage has room for it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        HomeActivity activity = HomeActivityTest.start();
        AlertDialog dialog = startDownload(activity, "app.apk", url);
        TextView progressText = dialog.findViewById(R.id.progress_text);
        assertEquals("app.apk", String.valueOf(((TextView) dialog.findViewById(R.id.textInputEditText)).getText()));

        dialog.findViewById(R.id.button2).performClick();
        long end = System.currentTimeMillis() + 30_000;
        while (!"下载完成".contentEquals(progressText.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下载完成", progressText.getText().toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "无极库/app.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals("48.00kb", ((TextView) dialog.findViewById(R.id.total_bytes)).getText().toString());

        TextView install = dialog.findViewById(R.id.button2);
        assertEquals("安装", install.getText().toString());
        install.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.peltarix.ruanjiankv.fileprovider", open.getData().getAuthority());
    }

    @Test
    public void dialogOpensTheBrowserAndRejectsBadNames() {
        HomeActivity activity = HomeActivityTest.start();
        AlertDialog dialog = startDownload(activity, "../x", "http://127.0.0.1:9/x");
        TextInputLayout layout = dialog.findViewById(R.id.textInputLayout);
        TextInputEditText name = dialog.findViewById(R.id.textInputEditText);

        dialog.findViewById(R.id.button1).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("../x"), browser.getData());

        dialog.findViewById(R.id.button2).performClick();
        assertEquals("文件名称无效", String.valueOf(layout.getError()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "无极库").exists());

        name.setText("");
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("请输入文件名称", String.valueOf(layout.getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
