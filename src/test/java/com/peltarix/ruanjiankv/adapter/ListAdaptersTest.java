/*
 * Binds two-row data sets into the app's list adapters inside a real RecyclerView and checks the
 * text each row shows and the index each click listener reports. rows builds the data maps, show
 * attaches an adapter and lays the list out, and tap clicks a view inside one bound row. Every
 * listener appends to the shared taps list, so one assertion near the end checks the clicks of all
 * five adapters in order. The last step puts two plain fragments into a ViewPager2 through
 * ViewPagerTwoAdapter.
 */
package com.peltarix.ruanjiankv.adapter;

import static com.peltarix.ruanjiankv.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.TestHost;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Filled by each adapter's listener in the order the taps happen, so its contents depend on
     * the order of the test's steps.
     */
    private final List<Integer> taps = new ArrayList<>();

    /** Two rows, each map holding the given keys with the values of that row. */
    private static ArrayList<HashMap<String, Object>> rows(String[] keys, String[]... values) {
        // Each row array is read in step with keys, so row[i] becomes the value of keys[i]; keys
        // {"img"} with rows {"w1.jpg"} and {"w2.jpg"} give two maps, {img=w1.jpg} and
        // {img=w2.jpg}. A row shorter than keys throws ArrayIndexOutOfBoundsException.
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (String[] row : values) {
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                map.put(keys[i], row[i]);
            }
            rows.add(map);
        }
        return rows;
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.layout(list);
        // Every data set in this test has two rows, so both must be laid out as children.
        assertEquals(2, list.getChildCount());
        return list;
    }

    private void tap(RecyclerView list, int row, int id) {
        // row is a child index, which equals the adapter position here only because both rows fit
        // and the list is not scrolled.
        list.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void adaptersBindRowsAndReportTheTappedIndex() {
        // Picasso gets its context from this provider, so it is registered before any row can load
        // an image through Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String[] appKeys = {"ico", "name_all", "size", "time"};
        ArrayList<HashMap<String, Object>> apps = rows(appKeys,
                new String[]{"a.png", "微信.apk", "12MB", "2023-01-01"}, new String[]{"b.png", "QQ.apk", "30MB", "2023-02-02"});

        AppHotAdapter hot = new AppHotAdapter(activity, apps);
        hot.setmOnItemClickListener((view, index) -> taps.add(index));
        RecyclerView list = show(hot);
        // The shown name drops the ".apk" of name_all: "微信.apk" binds as "微信".
        assertEquals("微信", text(list, 0, R.id.name));
        assertEquals("30MB", text(list, 1, R.id.size));
        assertEquals("2023-02-02", text(list, 1, R.id.time));
        tap(list, 1, R.id.cardview1);

        AppListAdapter appList = new AppListAdapter(activity, apps);
        appList.setmOnItemClickListener((view, index) -> taps.add(index));
        list = show(appList);
        assertEquals("QQ", text(list, 1, R.id.name));
        assertEquals("12MB", text(list, 0, R.id.size));
        tap(list, 0, R.id.materialbutton1);

        AppTuiJianListAdapter recommended = new AppTuiJianListAdapter(activity,
                rows(new String[]{"img", "name"}, new String[]{"http://img.example/a.png", "推荐一"}, new String[]{"http://img.example/b.png", "推荐二"}));
        recommended.setmOnItemClickListener((view, index) -> taps.add(index));
        list = show(recommended);
        assertEquals("推荐二", text(list, 1, R.id.name));
        list.getChildAt(1).performClick();

        TaskAdapter tasks = new TaskAdapter(activity,
                rows(new String[]{"图片", "内容"}, new String[]{"http://img.example/t.png", "签到"}, new String[]{"", "分享"}));
        tasks.setmOnItemClickListener((view, index) -> taps.add(index));
        list = show(tasks);
        assertEquals("签到", text(list, 0, R.id.name));
        assertEquals("分享", text(list, 1, R.id.name));
        tap(list, 0, R.id.cardview);

        WallpaperTwoAdapter wallpapers = new WallpaperTwoAdapter(activity,
                rows(new String[]{"img"}, new String[]{"http://img.example/w1.jpg"}, new String[]{"http://img.example/w2.jpg"}));
        wallpapers.setmOnItemClickListener((view, index) -> taps.add(index));
        tap(show(wallpapers), 1, R.id.cardview1);

        // One entry per tap above, in order: hot row 1, app list row 0, recommended row 1, tasks
        // row 0, wallpapers row 1.
        assertEquals(List.of(1, 0, 1, 0, 1), taps);

        ViewPager2 pager = new ViewPager2(activity);
        pager.setAdapter(new ViewPagerTwoAdapter(activity, List.of(new Fragment(), new Fragment())));
        activity.setContentView(pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; the page view held there
        // must carry the id R.id.root.
        assertEquals(R.id.root, ((RecyclerView) pager.getChildAt(0)).getChildAt(0).getId());
    }
}
