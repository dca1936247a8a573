package com.downloader;

import android.content.Context;

/**
 * Stand-in for PRDownloader (library not served): initialize keeps the context and config;
 * nothing downloads through it in this app.
 */
public class PRDownloader {

    private static Context context;
    private static PRDownloaderConfig config;

    public static void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.context = context.getApplicationContext();
        PRDownloader.config = config;
    }
}
