/*
 * Shares an APK bundled in assets. On a button tap it copies the asset into the cache directory
 * under the same name, exposes that file as a content URI through FileProvider, and opens a
 * chooser with a send intent. context is captured in initView and used later by the click handler.
 */
package com.peltarix.ruanjiankv.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.peltarix.ruanjiankv.base.BaseFragment;
import com.peltarix.ruanjiankv.databinding.FragmentShareBinding;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareFragment extends BaseFragment {
    private FragmentShareBinding binding;
    private Context context;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentShareBinding.inflate(getLayoutInflater());
        // Kept for the click handler, which runs after initView while the fragment is attached.
        context = requireContext();
        binding.button.setOnClickListener(v -> {
            // 从assets文件夹中获取APK文件的数据
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open("资源空间软件库【最牛的软件库】.apk");

                // 将APK文件的数据写入到本地存储器中
                File file = new File(context.getCacheDir(), "资源空间软件库【最牛的软件库】.apk");
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the length bytes just read.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                // 创建一个Intent，用于通过分享应用将APK文件分享
                Uri apkUri = FileProvider.getUriForFile(context, "com.peltarix.ruanjiankv.fileprovider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/vnd.android.package-archive");
                shareIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
                // Gives the receiving app read access to this one URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, "分享"));

            } catch (IOException e) {
                e.printStackTrace();
                FancyToast.makeText(context, "分享失败", FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            } finally {
                // A failed copy still releases both streams.
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
            }
        });
        return binding.getRoot();
    }

    /**
     * This page needs no work in the data or display hooks.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onDisplay() {

    }
}
