/*
 * Holds one local theme row. Most fields are public and can be set after construction; key and
 * type are package-private and read through getters.
 */
package com.baidu.launcher.thememanager.model;

import java.io.File;

/**
 * A local theme: a row of the theme table, with the folder its preview pictures were unpacked to.
 */
public class ThemeInfo {
    public int id;
    public String name;
    /** Folder holding the unpacked preview pictures. */
    public String previewPath;
    /** The theme file. */
    public String packagePath;
    /** The first preview picture, null when there is none. */
    public String previewUrl;
    String key;
    int type;

    public ThemeInfo(int id, String key, String name, String packagePath, int type) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.packagePath = packagePath;
        this.type = type;
    }

    public int getPreviewCount() {
        // Counts the entries in the preview folder. No folder set, or one that cannot be listed,
        // gives 0.
        String[] files = previewPath == null ? null : new File(previewPath).list();
        return files == null ? 0 : files.length;
    }

    /** Below 3: built in, cannot be deleted. */
    public int getThemeType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return packagePath;
    }

    public String getTitle() {
        return name;
    }
}
