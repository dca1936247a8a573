/*
 * Shows a paged list of app entries fetched from a server, with pull-to-refresh and load-more
 * driven by the binding's refresh layout. A refresh posts type 6, the name given to the
 * constructor and page 1, parses the JSON reply, takes its "list" array and sets a new
 * HomeAppListAdapter over it. A load-more asks for the next page, appends the rows to listmap and
 * tells the existing adapter about the inserted range, or shows a toast when the page is empty.
 * The shared string pg carries the page number between the two listeners. initData starts a
 * refresh, which sets pg before any load-more can run.
 */
package com.peltarix.ruanjiankv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltarix.ruanjiankv.adapter.HomeAppListAdapter;
import com.peltarix.ruanjiankv.base.BaseFragment;
import com.peltarix.ruanjiankv.databinding.FragmentAppListBinding;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;

public class AppListFragment extends BaseFragment {

    FragmentAppListBinding binding;
    /**
     * Sent as the "name" parameter of every request; set only by the constructor.
     */
    private String str;
    HashMap<String, Object> map = new HashMap<>();
    /**
     * Rows shown by the adapter; a refresh replaces this list and a load-more appends to it.
     */
    ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    private String rep;
    private String lx;
    private String uid;
    private String k;
    private String t;
    private String up;
    /**
     * Current page number kept as a string: a refresh sets it to "1", a load-more adds one, and a
     * failed load-more takes that one back.
     */
    private String pg;
    private String fid;
    HashMap<String, Object> map1 = new HashMap<>();
    /**
     * Rows of the page most recently fetched by a load-more, kept apart until they are appended to
     * listmap.
     */
    ArrayList<HashMap<String, Object>> listmap1 = new ArrayList<>();


    public AppListFragment(String str) {
        this.str = str;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAppListBinding.inflate(getLayoutInflater());
        binding.srl.setOnRefreshListener(refreshLayout -> {
                    // Every refresh starts again from the first page, so pages added earlier by
                    // load-more are dropped.
                    pg = String.valueOf(1);
                    // The User-Agent header uses the WebView default for this device, so the
                    // server sees the same agent string as the app's web pages.
                    OkHttpUtils.post()
                            .url("http://app-server.example/gx.txt")
                            .addParams("type", "6")
                            .addParams("name",str)
                            .addParams("page", pg)
                            .addHeader("User-Agent", WebSettings.getDefaultUserAgent(requireContext()))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // The list already shown is left as it was; only the refresh
                                    // indicator reports failure.
                                    binding.srl.finishRefresh(false);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    //finishRefresh(2000, true)中的true表示是否使用成功样式刷新,false表示刷新失败
                                    binding.srl.finishRefresh(true);
                                    // Gson reads the reply into untyped maps, so numbers inside it
                                    // arrive as Double values.
                                    map = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>() {
                                    }.getType());

                                    // The "list" value is written back to JSON and read again,
                                    // which turns Gson's generic list into the ArrayList of
                                    // HashMaps the adapter takes.
                                    listmap = new Gson().fromJson(new Gson().toJson(map.get("list")), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                    }.getType());

                                    TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());
                                    // A fresh adapter on each refresh resets the list view to the
                                    // new first page.
                                    HomeAppListAdapter homeAppListAdapter = new HomeAppListAdapter(requireContext(), listmap);
                                    binding.rv.setAdapter(homeAppListAdapter);
                                }
                            });
                }
        );
        binding.srl.setOnLoadMoreListener(refreshLayout -> {
                    // For example, "1" becomes "2" before the request is built, so the request
                    // already asks for the next page.
                    pg = String.valueOf(Integer.parseInt(pg) + 1);
                    OkHttpUtils.post()
                            .url("http://app-server.example/gx.txt")
                            .addParams("type", "6")
                            .addParams("name",str)
                            .addParams("page", pg)
                            .addHeader("User-Agent", WebSettings.getDefaultUserAgent(requireContext()))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // The failed page is asked for again on the next load more.
                                    pg = String.valueOf(Integer.parseInt(pg) - 1);
                                    // The indicator stops in its failed state, and no rows are
                                    // added.
                                    binding.srl.finishLoadMore(false);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    binding.srl.finishLoadMore(true);
                                    System.out.println(response);
                                    // Parsed the same way as in the refresh path, but into the
                                    // separate map1 and listmap1 fields.
                                    map1 = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                    listmap1 = new Gson().fromJson(new Gson().toJson(map1.get("list")), new TypeToken<ArrayList<HashMap<String, Object>>>() {
                                    }.getType());
                                    TransitionManager.beginDelayedTransition(binding.rv, new AutoTransition());
                                    // A missing or empty "list" both count as zero rows, which is
                                    // treated as the end of the data.
                                    int size = listmap1 == null ? 0 : listmap1.size();
                                    if (size == 0) {
                                        FancyToast.makeText(requireContext(), "没有更多内容啦", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                    } else {
                                        listmap.addAll(listmap1);
                                        // The range starts at the old size: with 20 rows shown and
                                        // 10 new ones, listmap grows to 30 and items 20 to 29 are
                                        // reported as inserted. requireNonNull throws if no
                                        // refresh has set an adapter yet.
                                        Objects.requireNonNull(binding.rv.getAdapter()).notifyItemRangeInserted(listmap.size() - listmap1.size(), listmap1.size());
                                    }

                                }
                            });
                }
        );
        return binding.getRoot();
    }

    @Override
    protected void initData() {
        // Runs the refresh listener as if the user had pulled, so the first page loads without a
        // gesture.
        binding.srl.autoRefresh();
    }

    @Override
    protected void onDisplay() {
    }
}
