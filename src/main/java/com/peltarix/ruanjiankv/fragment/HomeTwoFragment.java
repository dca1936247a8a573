/*
 * Builds a tabbed screen from the bundled applist.json and, at the same time, fetches a remote
 * text that can raise an update dialog. initView starts the asynchronous update check first, then
 * builds the tabs synchronously. Each entry in the asset's "list" array becomes one page: a
 * BrowserFragment when its name contains "#{", otherwise a ShareFragment. listmap and mFragments
 * are filled in the same order, so one pager index serves both, which lets the tab listener and
 * onBackPressed cast the current page to BrowserFragment. initData and onDisplay apply the same
 * system bar styling.
 */
package com.peltarix.ruanjiankv.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.adapter.LanzouPagerAdapter;
import com.peltarix.ruanjiankv.base.BaseFragment;
import com.peltarix.ruanjiankv.databinding.FragmentHomeTwoBinding;
import com.peltarix.ruanjiankv.utils.Utils;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomeTwoFragment extends BaseFragment {

    /**
     * Set in initView; every other method reads views through it, so none of them may run before
     * initView.
     */
    private FragmentHomeTwoBinding binding;

    private HashMap<String, Object> map = new HashMap<>();
    /**
     * Entries from the asset's "list" array; index i lines up with mFragments and the tab titles.
     */
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    private List<Fragment> mFragments;
    private BrowserFragment name;
    /**
     * The update check compares this exactly as a string, so any different remote value, higher or
     * lower, even "1.00", shows the dialog.
     */
    private String version = "1.0";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeTwoBinding.inflate(getLayoutInflater());

        // Only enqueues the request and returns at once, so the tabs are built without waiting for
        // the network.
        checkUpdate();

        initTabs();

        return binding.getRoot();
    }

    /**
     * 检查更新并获取公告
     */
    private void checkUpdate() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://updates.example/gx.txt")
                .build();

        Call call = okHttpClient.newCall(request);
        // Callbacks run off the main thread, so all view work is posted with runOnUiThread to the
        // activity, and to none once the fragment has left it. A response that is not successful
        // changes nothing and is closed.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //意外失败处理
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {


                    // When the request fails, the banner falls back to a local image, and tapping
                    // it opens a fixed download page in whatever app handles the link.
                    binding.bannerCard.setOnClickListener(v -> {
                        Uri uri = Uri.parse(("https://download.example/app"));

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);

                        startActivity(intent);
                    });

                    binding.banner.setImageResource(R.mipmap.banner_two);
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read once into string, which then serves the version, the notice
                    // and the link.
                    final String string = response.body().string();

                    System.out.println(string);

                    if (!version.equals(Utils.JieQu(string, "【版本号】", "【版本号】"))) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);

                            // A null listener here, with the real handler set on the button after
                            // show, replaces the dialog's own dismissing click handler; with
                            // setCancelable(false) the dialog then stays open.
                            alertDialogBuilder.setPositiveButton("更新", null);


                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setTitle("发现新版本");

                            alertDialog.setMessage(Utils.JieQu(string, "【公告】", "【公告】"));
                            alertDialog.setCancelable(false);

                            // getButton returns the button only once the dialog is shown, so the
                            // listener is attached here.
                            alertDialog.setOnShowListener(dialog -> {
                                Button updateButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                updateButton.setOnClickListener(v -> {
                                    try {
                                        // If no app can open the link, startActivity throws, and
                                        // the catch reports it with a toast.
                                        Uri uri = Uri.parse(Utils.JieQu(string, "【链接】", "【链接】"));

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(uri);

                                        startActivity(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FancyToast.makeText(activity, "打开更新链接失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                                    }
                                });
                            });

                            alertDialog.show();
                            // The window attributes are changed after show. Integer division sets
                            // the width: 1080 px gives 1080 / 10 * 9 = 972, and 1085 px also gives
                            // 972.
                            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                            params.width = activity.getResources().getDisplayMetrics().widthPixels / 10 * 9;
                            alertDialog.getWindow().setAttributes(params);
                            alertDialog.getWindow().setWindowAnimations(R.style.MyDialogScale);

                        });
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    private void initTabs() {
        //读取应用列表
        map = new Gson().fromJson(Utils.getAssetsFile(binding.getRoot().getContext(), "applist.json")
                , new TypeToken<HashMap<String, Object>>() {
                }.getType());

        // map.get("list") comes back as a generic object, so it is written out to JSON and parsed
        // again to get the typed list of maps.
        listmap = new Gson().fromJson(new Gson().toJson(map.get("list"))
                , new TypeToken<ArrayList<HashMap<String, Object>>>() {
                }.getType());

        //添加fragment
        mFragments = new ArrayList<>();
        List<String> mTabTitles = new ArrayList<>();
        Fragment fragment;

        // A limit equal to the page count keeps every page alive, so a BrowserFragment keeps its
        // state when the user switches tabs.
        binding.viewpager.setOffscreenPageLimit(listmap.size());

        for (int i = 0; i < listmap.size(); i++) {
            // Only names containing "#{" get a browser page, which gets the whole name string.
            if (String.valueOf(listmap.get(i).get("name")).contains("#{")) {
                fragment = new BrowserFragment(String.valueOf(listmap.get(i).get("name")));
                mFragments.add(fragment);
            } else {
                fragment = new ShareFragment();
                mFragments.add(fragment);
            }

            // Browser entries take their title from Utils.JieQuStart of the name and "#{"; all
            // other entries show the name unchanged.
            String tabTitle = String.valueOf(listmap.get(i).get("name")).contains("#{") ?
                    Utils.JieQuStart(String.valueOf(listmap.get(i).get("name")), "#{") :
                    String.valueOf(listmap.get(i).get("name"));
            mTabTitles.add(tabTitle);

        }


        LanzouPagerAdapter adapter = new LanzouPagerAdapter(requireActivity(), mFragments);
        binding.viewpager.setAdapter(adapter);
        // Swiping is off, so pages change only through the tabs.
        binding.viewpager.setUserInputEnabled(false);

        //绑定tabLayout和viewPager2的联动
        new TabLayoutMediator(binding.tabs, binding.viewpager, (tab, position) -> {
            //设置tab标题
            tab.setText(mTabTitles.get(position));
        }).attach();

        //给每个tab添加点击效果
        binding.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //点击每个tab的事件
                System.out.println(1);

                // TabLayoutMediator added its own listener in attach(), before this one, and has
                // already moved the pager, so the current item matches the selected tab.
                int position = binding.viewpager.getCurrentItem();

                System.out.println("binding.viewpager.getCurrentItem()" + position);

                // setUrl runs on every selection and also on reselection, so tapping the active
                // browser tab calls it again.
                if (String.valueOf(listmap.get(position).get("name")).contains("#{")) {
                    ((BrowserFragment) mFragments.get(position)).setUrl();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                System.out.println(2);

                int position = binding.viewpager.getCurrentItem();
                if (String.valueOf(listmap.get(position).get("name")).contains("#{")) {
                    ((BrowserFragment) mFragments.get(position)).setUrl();
                }
            }
        });

    }


    /**
     * 当前页为浏览器页时执行返回
     */
    public void onBackPressed() {
        // Back is passed on only when the current page is a browser page; on other pages this does
        // nothing.
        int position = binding.viewpager.getCurrentItem();
        if (String.valueOf(listmap.get(position).get("name")).contains("#{")) {
            ((BrowserFragment) mFragments.get(position)).onBackPressed();
        }
    }


    @Override
    protected void initData() {
        // Same styling as onDisplay; BaseFragment decides when each hook runs.
        ImmersionBar.with(requireActivity())
                .titleBar(binding.appbar)
                .statusBarColor(R.color.appbarColor)
                .navigationBarColor(R.color.backgroundColor)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    protected void onDisplay() {
        ImmersionBar.with(requireActivity())
                .titleBar(binding.appbar)
                .statusBarColor(R.color.appbarColor)
                .navigationBarColor(R.color.backgroundColor)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .init();
    }
}
