package com.peltarix.ruanjiankv.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.fragment.BrowserFragmentTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

    private final MockWebServer server = new MockWebServer();
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private RecyclerView list;

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void setUpHost() {
        // Aria checks the app's permissions and the free space before it acts on a task.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private DownloadAdapter show(AbsEntity... entities) {
        DownloadAdapter adapter = new DownloadAdapter(activity, new ArrayList<>(List.of(entities)));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        relayout();
        return adapter;
    }

    private void relayout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    private TextView rowView(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private static DownloadEntity entity(String url, int state, long size, long done) {
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(url);
        entity.setFileName(url.substring(url.lastIndexOf('/') + 1));
        entity.setState(state);
        entity.setFileSize(size);
        entity.setCurrentProgress(done);
        entity.setConvertSpeed("1.00kb/s");
        return entity;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }


    @Test
    public void rowsShowStateProgressAndRefresh() {
        DownloadEntity waiting = entity("http://127.0.0.1:9/c.apk", 3, 2048, 0);
        DownloadAdapter adapter = show(entity("http://127.0.0.1:9/a.apk", 0, 2048, 512),
                entity("http://127.0.0.1:9/b.apk", 2, 2048, 1024), waiting,
                entity("http://127.0.0.1:9/d.apk", 4, 2048, 1536));
        String[] labels = {"开始", "恢复", "等待中", "暂停"};
        for (int row = 0; row < labels.length; row++) {
            assertEquals(labels[row], rowView(row, R.id.bt).getText().toString());
        }
        assertEquals("a.apk", rowView(0, R.id.name).getText().toString());
        assertEquals("512.0b/2.00kb", rowView(0, R.id.fileSize).getText().toString());

        waiting.setCurrentProgress(1024);
        waiting.setConvertSpeed("9.00kb/s");
        adapter.setProgress(waiting);
        relayout();
        assertEquals("9.00kb/s", rowView(2, R.id.speed).getText().toString());
        assertEquals("1.00kb/2.00kb", rowView(2, R.id.fileSize).getText().toString());

        waiting.setState(4);
        adapter.updateState(waiting);
        relayout();
        assertEquals("暂停", rowView(2, R.id.bt).getText().toString());

        waiting.setState(7);
        adapter.updateState(waiting);
        relayout();
        assertEquals(3, adapter.getItemCount());
        assertEquals("d.apk", rowView(2, R.id.name).getText().toString());
        adapter.setProgress(entity("http://127.0.0.1:9/d.apk", 4, 2048, 2048));
        relayout();
        assertEquals("2.00kb/2.00kb", rowView(2, R.id.fileSize).getText().toString());

        // A task Aria never stored is only dropped from the list.
        rowView(0, R.id.del).performClick();
        relayout();
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void buttonStopsResumesAndOpensThenDeleteRemovesTaskAndFile() throws Exception {
        byte[] apk = new byte[48 * 1024];
        new Random(3).nextBytes(apk);
        String url = BrowserFragmentTest.serveFile(server, apk).url("/app.apk").toString();
        File file = new File(Environment.getExternalStorageDirectory(), "app.apk");
        long id = Aria.download(activity).load(url).ignoreCheckPermissions().setFilePath(file.getPath()).create();
        await(() -> Aria.download(activity).getDownloadEntity(id).getState() == 4);

        DownloadAdapter adapter = show(Aria.download(activity).getDownloadEntity(id));
        assertEquals("暂停", rowView(0, R.id.bt).getText().toString());
        rowView(0, R.id.bt).performClick();
        await(() -> Aria.download(activity).getDownloadEntity(id).getState() == 2);

        adapter.updateState(Aria.download(activity).getDownloadEntity(id));
        relayout();
        assertEquals("恢复", rowView(0, R.id.bt).getText().toString());
        rowView(0, R.id.bt).performClick();
        await(() -> Aria.download(activity).getDownloadEntity(id).getState() == 1);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        adapter.updateState(Aria.download(activity).getDownloadEntity(id));
        relayout();
        assertEquals("安装", rowView(0, R.id.bt).getText().toString());
        rowView(0, R.id.bt).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.peltarix.ruanjiankv.fileprovider", open.getData().getAuthority());

        rowView(0, R.id.del).performClick();
        await(() -> Aria.download(activity).getDownloadEntity(id) == null);
        assertEquals(0, adapter.getItemCount());
        assertTrue(!file.exists());
    }

    @Test
    public void longPressDeletesTheTaskButKeepsTheFile() throws Exception {
        byte[] apk = new byte[1024];
        String url = BrowserFragmentTest.serveFile(server, apk).url("/keep.apk").toString();
        File file = new File(Environment.getExternalStorageDirectory(), "keep.apk");
        long id = Aria.download(activity).load(url).ignoreCheckPermissions().setFilePath(file.getPath()).create();
        await(() -> Aria.download(activity).getDownloadEntity(id).getState() == 1);

        DownloadAdapter adapter = show(Aria.download(activity).getDownloadEntity(id));
        list.getChildAt(0).findViewById(R.id.cardview).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("仅删除任务", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> Aria.download(activity).getDownloadEntity(id) == null);
        assertEquals(0, adapter.getItemCount());
        assertTrue(file.exists());
        assertNull(Aria.download(activity).getDownloadEntity(id));
    }
}
