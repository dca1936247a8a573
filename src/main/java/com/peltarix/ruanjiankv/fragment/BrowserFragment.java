/*
 * Shows a web page in an AgentWeb view and handles files the page offers for download. The page
 * address is whatever Utils.JieQu returns for str with "#{" and "}". When the WebView starts a
 * download, a dialog lets the user either pass the URL to another app or save the file to a folder
 * in external storage. Direct downloads run through Aria, whose progress and completion events
 * come back through running and taskComplete. Those methods write into dialog views held in fields
 * and match events by downloadUrl. When a file finishes, the dialog's second button opens the
 * saved file.
 */
package com.peltarix.ruanjiankv.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.util.CommonUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.peltarix.ruanjiankv.R;
import com.peltarix.ruanjiankv.base.BaseFragment;
import com.peltarix.ruanjiankv.databinding.FragmentBrowserBinding;
import com.peltarix.ruanjiankv.utils.FileUtil;
import com.peltarix.ruanjiankv.utils.Utils;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowserFragment extends BaseFragment {

    private FragmentBrowserBinding binding;
    /**
     * Kept in a field so taskComplete can turn it into the open-file button once the download
     * ends.
     */
    private MaterialButton button2;
    private AgentWeb mAgentWeb = null;
    private HashMap<String, Object> map = new HashMap<>();
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    private HashMap<String, Object> map1 = new HashMap<>();
    private ArrayList<HashMap<String, Object>> listmap1 = new ArrayList<>();
    private LinearLayout root;
    /**
     * These progress views belong to the most recently opened dialog; each new dialog replaces
     * them, so only that dialog shows progress.
     */
    private TextView current_bytes;
    private TextView total_bytes;
    private TextView progressText;
    private ProgressBar progressView;
    /**
     * Compared with each task key, so events from other downloads do not change the dialog.
     */
    private String downloadUrl;
    /**
     * Full path of the file being saved, set by the direct-download button and later opened by the
     * button taskComplete sets up.
     */
    private String path;
    /**
     * Configuration text from the constructor; the page address comes from its "#{…}" part and an
     * optional mode number from text after "}{".
     */
    private String str;

    public BrowserFragment(String str) {
        this.str = str;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBrowserBinding.inflate(getLayoutInflater());
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                System.out.println("哈哈");
            }
        };

        return binding.getRoot();
    }

    @Override
    protected void initData() {
        // Builds the web view inside binding.root at full size, with a coloured loading indicator
        // and the chrome client declared below, then loads the address taken from str.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(binding.root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#5b6bc0"))
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(Utils.JieQu(str, "#{", "}"));
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Gives the page the device's default WebView agent string, the same one AppListFragment
        // sends with its list requests.
        mAgentWeb.getWebCreator().getWebView().getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(requireContext()));
        mAgentWeb.getWebCreator().getWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The mode is the number after "}{"; trim drops spaces around it, and any text
                // that is not a number makes parseInt throw NumberFormatException.
                if (str.contains("}{")) {
                    int downloadMode = Integer.parseInt(Utils.JieQu(str, "}{", "}").trim());
                    if (downloadMode == 1) {
                        downloadUrl = url;
                        // downloadUrl is set before the dialog opens so that progress events for
                        // this URL are recognised. The page title becomes the default file name.
                        showDownloadDialog(requireContext(), "下载文件", "文件保存路径：手机储存/无极库/", url, "/无极库/", mAgentWeb.getWebCreator().getWebView().getTitle());
                    } else {
                        downloadUrl = url;
                        showDownloadDialog(requireContext(), "下载文件", "文件保存路径：手机储存/无极库/", url, "/无极库/", mAgentWeb.getWebCreator().getWebView().getTitle());
                    }
                } else {
                    downloadUrl = url;
                    showDownloadDialog(requireContext(), "下载文件", "文件保存路径：手机储存/无极库/", url, "/无极库/", mAgentWeb.getWebCreator().getWebView().getTitle());
                }
            }
        });
    }

    /**
     * Creates the web view if initData has not run yet; otherwise reloads the current address from
     * str in the existing view.
     */
    public void setUrl() {
        if (mAgentWeb == null) {
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(binding.root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator(Color.parseColor("#5b6bc0"))
                    .setWebChromeClient(mWebChromeClient)
                    .createAgentWeb()
                    .ready()
                    .go(Utils.JieQu(str, "#{", "}"));
        } else {
            mAgentWeb.getWebCreator().getWebView().loadUrl(Utils.JieQu(str, "#{", "}"));
        }
    }

    /**
     * Goes back in the page history when there is one and closes the activity otherwise; mAgentWeb
     * must already exist from initData or setUrl.
     */
    public void onBackPressed() {
        if (!mAgentWeb.back()) {
            requireActivity().finish();
        }
    }

    private void showDownloadDialog(Context context, String title, String message, String url, String saveFolder, String fileName) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(context).create();
        @SuppressLint("InflateParams") View dialogView = View.inflate(context, R.layout.dialog_download_two, null);
        MaterialButton browserButton = dialogView.findViewById(R.id.button1);
        // Stored in the field as well as used locally, because the listeners set here and in
        // taskComplete both relabel it.
        button2 = dialogView.findViewById(R.id.button2);
        TextInputEditText editText = dialogView.findViewById(R.id.textInputEditText);
        TextInputLayout textInputLayout = dialogView.findViewById(R.id.textInputLayout);
        LinearLayout download_layout = dialogView.findViewById(R.id.download_layout);

        // The progress views of this dialog replace those of any earlier one.
        root = dialogView.findViewById(R.id.root);
        current_bytes = dialogView.findViewById(R.id.current_bytes);
        total_bytes = dialogView.findViewById(R.id.total_bytes);
        progressText = dialogView.findViewById(R.id.progress_text);
        progressView = dialogView.findViewById(R.id.progress);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(dialogView);
        dialog.show();

        editText.setText(fileName);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any earlier "invalid name" error is cleared as soon as the user edits the name.
                textInputLayout.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        browserButton.setText("浏览器下载");
        button2.setText("直接下载");
        browserButton.setOnClickListener(view -> {
            // Passes the URL to whatever app handles ACTION_VIEW for it; startActivity throws
            // ActivityNotFoundException if no app can.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        });

        button2.setOnClickListener(view -> {
            // An empty name is rejected before any path is built.
            if (TextUtils.isEmpty(editText.getText())) {
                textInputLayout.setError("请输入文件名称");
                textInputLayout.setErrorEnabled(true);
            } else {
                String saveDir = FileUtil.getExternalStorageDir().concat("/无极库");
                path = saveDir.concat("/") + editText.getText();
                // Rejects names that resolve outside the save folder: "app.apk" stays inside it,
                // while "../app.apk" resolves to its parent and is refused.
                if (!isInsideDir(saveDir, path)) {
                    textInputLayout.setError("文件名称无效");
                    textInputLayout.setErrorEnabled(true);
                    return;
                }
                TransitionManager.beginDelayedTransition(root, new AutoTransition());
                download_layout.setVisibility(LinearLayout.VISIBLE);
                progressText.setText("请稍等");
                // Creates the save folder on first use so the download has a directory to write
                // into.
                if (!FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat(saveFolder))) {
                    FileUtil.makeDir(FileUtil.getExternalStorageDir().concat(saveFolder));
                }
                // Registering lets Aria deliver this fragment's task events through the listener
                // proxy; without it, running and taskComplete are never called.
                Aria.download(this)
                        .register();
                // Starts the task for the URL with the chosen path, skipping Aria's own permission
                // and path-in-use checks, and stores an extra text value on the task.
                Aria.download(this)
                        .load(url)
                        .ignoreCheckPermissions()
                        .ignoreFilePathOccupy()
                        .setExtendField("https://img-home.csdnimg.cn/images/20201124032511.png")
                        .setFilePath(path).create();
                button2.setText("下载中");
                // After the download starts, the button does nothing when tapped, so repeated taps
                // cannot start it twice.
                button2.setOnClickListener(view1 -> {

                });

                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                // The dialog is nine tenths of the screen width after integer division: a
                // 1080-pixel screen gives 1080 / 10 * 9 = 972 pixels.
                p.width = context.getResources().getDisplayMetrics().widthPixels / 10 * 9;
                dialog.getWindow().setAttributes(p);
                dialog.getWindow().setWindowAnimations(R.style.MyDialogScale);
            }

        });


        // Applied after show so the window sizing applies to the dialog as displayed; the same
        // sizing is repeated when a download starts.
        final WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = context.getResources().getDisplayMetrics().widthPixels / 10 * 9;
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setWindowAnimations(R.style.MyDialogScale);
    }

    @Override
    public void onDestroy() {
        // Ends the registration made for direct downloads before the fragment goes away.
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    /**
     * Both paths are made canonical, so "." and ".." parts and symbolic links are resolved before
     * comparing. The separator is added so that a sibling folder whose name only begins with the
     * same text does not pass. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Negative progress values are shown as "0" instead of being passed to the size formatter.
     */
    private String convertCurrentSize(long currentSize) {
        if (currentSize < 0) {
            return "0";
        }
        return CommonUtil.formatFileSize(currentSize);
    }

    /**
     * Events for other URLs are ignored. The bar takes the task percentage, and the speed is shown
     * as a formatted size followed by "/s".
     */
    protected void running(DownloadTask task) {
        if (task.getKey().equals(downloadUrl)) {
            progressView.setProgress(task.getPercent());
            current_bytes.setText(convertCurrentSize(task.getCurrentProgress()));
            total_bytes.setText(CommonUtil.formatFileSize(task.getFileSize()));
            progressText.setText(CommonUtil.formatFileSize(task.getSpeed()) + "/s");
        }
    }

    /**
     * Sets the bar to full, marks the download as finished and turns button2 into an open-file
     * button for path; a failure to open the file is logged and reported in a toast.
     */
    protected void taskComplete(DownloadTask task) {
        if (task.getKey().equals(downloadUrl)) {
            progressView.setProgress(100);
            progressText.setText("下载完成");
            button2.setText("安装");
            button2.setOnClickListener(view1 -> {
                try {
                    Utils.openFileNew(requireContext(), path);
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(requireContext(), "打开文件失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            });
            System.out.println("下载完成");
        }
    }

    /**
     * Every override just calls the AgentWeb base behaviour; the client is passed in when the web
     * view is built.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
}
