/*
 * Lists the wallpapers on the device, built-in assets first and then files in the wallpaper
 * folder, and describes each one by path, type and byte size. getImageSource prefixes assets with
 * asset: for the image loader.
 */
package com.baidu.launcher.thememanager.model;

import android.content.Context;

import com.baidu.launcher.thememanager.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A wallpaper on the device: built in (type 4, an asset under "wallpapers/") or downloaded
 * (type 0, a file in the wallpaper folder).
 */
public class WallpaperLocalItem {
    private final String path;
    private final int type;
    private final long size;

    public WallpaperLocalItem(String path, int type, long size) {
        this.path = path;
        this.type = type;
        this.size = size;
    }

    /** The built-in wallpapers, then the downloaded ones. */
    public static ArrayList<WallpaperLocalItem> loadAll(Context context) {
        ArrayList<WallpaperLocalItem> items = new ArrayList<WallpaperLocalItem>();
        try {
            for (String name : context.getAssets().list("wallpapers")) {
                InputStream in = context.getAssets().open("wallpapers/" + name);
                // The stream's available() count is stored as the asset's size.
                items.add(new WallpaperLocalItem("wallpapers/" + name, 4, in.available()));
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] files = new File(StorageUtil.getWallpaperPath("")).listFiles();
        // listFiles gives null for a missing or unreadable folder, and then no downloaded items
        // are added.
        if (files != null) {
            for (File f : files) {
                items.add(new WallpaperLocalItem(f.getPath(), 0, f.length()));
            }
        }
        return items;
    }

    /** Size in KB. */
    public long getSize() {
        // Integer division: 1500 bytes shows as 1, and anything under 1024 shows as 0.
        return size / 1024;
    }

    /** The file, or for built-in ones the asset path. */
    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    /** What an ImageLoader loads for it. */
    public String getImageSource() {
        return type == 4 ? "asset:" + path : path;
    }
}
