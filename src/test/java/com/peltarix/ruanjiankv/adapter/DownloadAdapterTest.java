/*
 * Tests DownloadAdapter on a bare activity: rows built from DownloadEntity objects show a button
 * label, name, progress and speed for each task's state, and the test pushes changes through
 * setProgress and updateState. Some tests run real Aria tasks against TestHost.serveFile, wait
 * with await until Aria reports a state, then click the row's buttons and check what Aria and the
 * file system show. Each test gets a new activity, since JUnit makes a new instance per test.
 */
package com.peltarix.ruanjiankv.adapter;

import static com.peltarix.ruanjiankv.TestHost.await;
import static com.peltarix.ruanjiankv.TestHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.TestHost;
import com.squareup.picasso.PicassoProvider;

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

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

    /**
     * JUnit builds the test class anew for each test, so every test starts with a fresh activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private RecyclerView list;

    @Before
    public void setUpHost() {
        // Aria checks the app's permissions and the free space before it acts on a task.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1000 total, free and available blocks for external storage, so Aria's
        // free-space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Sets up Picasso's provider, so Picasso has a context when the rows load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private DownloadAdapter show(AbsEntity... entities) {
        // The adapter removes rows, so it gets a mutable copy; List.of alone would throw on
        // removal.
        DownloadAdapter adapter = new DownloadAdapter(activity, new ArrayList<>(List.of(entities)));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Attaching the list to the activity lets it lay out and handle clicks.
        activity.setContentView(list);
        return adapter;
    }

    /** The row's text after the list has taken in the adapter's changes. */
    private String row(int row, int id) {
        // Adapter changes are applied on the main looper, so it is drained before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(list, row, id);
    }

    private static DownloadEntity entity(String name, int state, long done) {
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl("http://files.example/" + name);
        entity.setFileName(name);
        entity.setState(state);
        // Each fake task is 2048 bytes; done is the progress, shown against it.
        entity.setFileSize(2048);
        entity.setCurrentProgress(done);
        return entity;
    }

    /** A task Aria downloads from the local server into file, once it is in the given state. */
    private DownloadEntity task(byte[] bytes, File file, int state) throws Exception {
        // Each task gets its own server, which serves these bytes at a path named after the file.
        String url = TestHost.serveFile(bytes).url("/" + file.getName()).toString();
        // create() stores the task and returns its id, which the later lookups use.
        long id = Aria.download(activity).load(url).ignoreCheckPermissions().setFilePath(file.getPath()).create();
        await(() -> Aria.download(activity).getDownloadEntity(id).getState() == state);
        // Looked up again, so the entity returned carries the state Aria reached.
        return Aria.download(activity).getDownloadEntity(id);
    }

    @Test
    public void rowsShowStateAndProgressAndFollowUpdates() {
        DownloadEntity waiting = entity("c.apk", 3, 0);
        DownloadAdapter adapter = show(entity("a.apk", 0, 512), entity("b.apk", 2, 1024), waiting, entity("d.apk", 4, 1536));
        // Expected labels for states 0, 2, 3 and 4 in that row order.
        String[] labels = {"开始", "恢复", "等待中", "暂停"};
        for (int row = 0; row < labels.length; row++) {
            assertEquals(labels[row], row(row, R.id.bt));
        }
        assertEquals("a.apk", row(0, R.id.name));
        // 512 of 2048 bytes shows as 512.0b/2.00kb.
        assertEquals("512.0b/2.00kb", row(0, R.id.fileSize));

        waiting.setCurrentProgress(1024);
        waiting.setConvertSpeed("9.00kb/s");
        adapter.setProgress(waiting);
        // setProgress also refreshes the speed text with the entity's converted speed.
        assertEquals("9.00kb/s", row(2, R.id.speed));
        assertEquals("1.00kb/2.00kb", row(2, R.id.fileSize));
        waiting.setState(4);
        adapter.updateState(waiting);
        // After updateState, state 4 gives the same label as a row that began in 4.
        assertEquals("暂停", row(2, R.id.bt));

        // A cancelled task leaves the list and the later rows move up.
        waiting.setState(7);
        // State 7 removes the row, so three remain and d.apk moves from row 3 to row 2.
        adapter.updateState(waiting);
        assertEquals(3, adapter.getItemCount());
        DownloadEntity last = entity("d.apk", 4, 2048);
        // A new entity object with d.apk's name and URL still finds its row, so the adapter does
        // not need the same object.
        adapter.setProgress(last);
        assertEquals("2.00kb/2.00kb", row(2, R.id.fileSize));

        // A task Aria never stored is only dropped from the list.
        list.getChildAt(0).findViewById(R.id.del).performClick();
        assertEquals(2, adapter.getItemCount());
        adapter.setProgress(entity("b.apk", 2, 2048));
        assertEquals("2.00kb/2.00kb", row(0, R.id.fileSize));
    }

    @Test
    public void buttonStopsResumesAndOpensThenDeleteRemovesTaskAndFile() throws Exception {
        // 48 KiB from a fixed seed; at 4 KiB per 500 ms the server needs about 12 × 0.5 = 6 s,
        // leaving time to see the task running and pause it.
        byte[] apk = new byte[48 * 1024];
        new Random(3).nextBytes(apk);
        File file = new File(Environment.getExternalStorageDirectory(), "app.apk");
        // Waits until the task is running, which the row labels 暂停.
        DownloadEntity entity = task(apk, file, 4);
        long id = entity.getId();
        DownloadAdapter adapter = show(entity);
        assertEquals("暂停", row(0, R.id.bt));
        list.getChildAt(0).findViewById(R.id.bt).performClick();
        // The button pauses the task; Aria reports state 2.
        await(() -> Aria.download(activity).getDownloadEntity(id).getState() == 2);

        // The adapter does not follow Aria on its own; the test passes in the fresh entity.
        adapter.updateState(Aria.download(activity).getDownloadEntity(id));
        assertEquals("恢复", row(0, R.id.bt));
        list.getChildAt(0).findViewById(R.id.bt).performClick();
        // Resuming sends a Range request from where the download stopped, and the task runs to
        // completion (state 1).
        await(() -> Aria.download(activity).getDownloadEntity(id).getState() == 1);
        // Pausing and resuming must still give the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        adapter.updateState(Aria.download(activity).getDownloadEntity(id));
        assertEquals("安装", row(0, R.id.bt));
        // On a finished task the button opens the file through the FileProvider.
        list.getChildAt(0).findViewById(R.id.bt).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.peltarix.ruanjiankv.fileprovider", open.getData().getAuthority());

        list.getChildAt(0).findViewById(R.id.del).performClick();
        // Delete removes the task from Aria, the row from the list and the file from disk.
        await(() -> Aria.download(activity).getDownloadEntity(id) == null);
        assertEquals(0, adapter.getItemCount());
        assertFalse(file.exists());
    }

    @Test
    public void longPressDeletesTheTaskButKeepsTheFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "keep.apk");
        // 1 KiB downloads within a single throttle chunk, so the task is complete at once.
        DownloadEntity entity = task(new byte[1024], file, 1);
        DownloadAdapter adapter = show(entity);
        assertEquals("keep.apk", row(0, R.id.name));
        // The long press on the card brings up a confirmation dialog rather than deleting.
        list.getChildAt(0).findViewById(R.id.cardview).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("仅删除任务", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button removes the task and the row but not the downloaded file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> Aria.download(activity).getDownloadEntity(entity.getId()) == null);
        assertEquals(0, adapter.getItemCount());
        assertTrue(file.exists());
    }
}
