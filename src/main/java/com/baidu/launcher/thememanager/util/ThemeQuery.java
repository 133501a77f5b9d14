/*
 * Keeps the theme table in step with the theme folder through the content resolver and reads theme
 * zips with ZipFile. scanThemes is the sync point. It ensures the built-in row exists (path ""),
 * registers every valid zip in the folder as type 3, then reads all rows, dropping those of type 3
 * or more whose file is gone. loadTheme reads one row and unpacks its preview entries. unpack is
 * also used to extract a theme's wallpaper when it is applied.
 */
package com.baidu.launcher.thememanager.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.launcher.thememanager.model.ThemeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Look-ups in the local theme table. A theme file is a zip whose "preview/" entries are its
 * preview pictures and whose "wallpaper/" entry, if any, is its wallpaper. The built-in theme
 * (key "default", type 0) is the launcher's own look.
 */
public class ThemeQuery {
    /**
     * Rows are read by index in this order: 0 _id, 1 key, 2 title, 3 path, 4 type. Keep it in step
     * with the getInt and getString calls below.
     */
    private static final String[] COLUMNS = {"_id", "key", "title", "path", "type"};

    /** The theme registered for path, -1 for none. */
    public static int findThemeId(Context context, String path) {
        Cursor c = context.getContentResolver().query(ThemeConstants.THEME_URI, COLUMNS, "path=?",
                new String[] {path}, null);
        try {
            // If several rows share the path, only the first one's id is returned.
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Whether path is a readable theme file holding at least one preview picture. */
    public static boolean isThemeFileValid(Context context, String path) {
        try {
            // A missing file, or one that is not a zip, throws here and counts as invalid.
            ZipFile zip = new ZipFile(path);
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    // Any entry under preview/, even the folder entry itself, makes the file
                    // valid; the scan stops at the first match.
                    if (e.nextElement().getName().startsWith("preview/")) {
                        return true;
                    }
                }
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            // not a theme file
        }
        return false;
    }

    /** Whether the wallpaper called name has been downloaded. */
    public static boolean isDownloaded(Context context, String name) {
        return name != null && new File(StorageUtil.getWallpaperPath(name)).isFile();
    }

    /** Registers the theme file at path (type 3 and up: deletable); returns its id. */
    public static int addTheme(Context context, String path, int type) {
        // A known path returns its existing id, so repeated scans never duplicate rows.
        int id = findThemeId(context, path);
        if (id != -1) {
            return id;
        }
        // The key is the bare file name; for example, .../themes/blue.zip gives key "blue.zip".
        String key = new File(path).getName();
        ContentValues v = new ContentValues();
        v.put("key", key);
        // The title drops only the last extension: "blue.zip" gives "blue" and "my.theme.zip"
        // gives "my.theme". A name whose only dot is at index 0, such as ".zip", is kept whole.
        v.put("title", key.lastIndexOf('.') > 0 ? key.substring(0, key.lastIndexOf('.')) : key);
        v.put("path", path);
        v.put("type", type);
        // The new id is the last segment of the inserted row's URI; for example, .../themes/7
        // gives 7.
        return (int) Long.parseLong(context.getContentResolver().insert(ThemeConstants.THEME_URI, v)
                .getLastPathSegment());
    }

    public static void deleteTheme(Context context, int id) {
        context.getContentResolver().delete(ThemeConstants.THEME_URI, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Brings the table in step with the theme folder (adds new valid files, drops rows whose file
     * is gone) and returns every theme, the built-in one first.
     */
    public static ArrayList<ThemeInfo> scanThemes(Context context) {
        ContentResolver cr = context.getContentResolver();
        // The built-in theme is found by its empty path and inserted only when missing. Its type 0
        // makes it sort first in the query below.
        if (findThemeId(context, "") == -1) {
            ContentValues v = new ContentValues();
            v.put("key", "default");
            v.put("title", context.getString(com.baidu.launcher.R.string.default_theme));
            v.put("path", "");
            v.put("type", 0);
            cr.insert(ThemeConstants.THEME_URI, v);
        }
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // added.
        File[] files = new File(StorageUtil.getBaseDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                // Folders and zips without previews are skipped. Valid files are registered as
                // type 3, which marks them deletable.
                if (f.isFile() && isThemeFileValid(context, f.getPath())) {
                    addTheme(context, f.getPath(), 3);
                }
            }
        }
        ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        // Ordering by type then _id puts the type 0 row before the scanned themes, which keep
        // their insertion order.
        Cursor c = cr.query(ThemeConstants.THEME_URI, COLUMNS, null, null, "type, _id");
        while (c != null && c.moveToNext()) {
            ThemeInfo theme = new ThemeInfo(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4));
            // Rows of type 3 and up whose package file has vanished are deleted while the cursor
            // is still open and are left out of the result. Lower types are kept without a file
            // check.
            if (theme.getThemeType() >= 3 && !new File(theme.packagePath).isFile()) {
                deleteTheme(context, theme.id);
            } else {
                themes.add(theme);
            }
        }
        if (c != null) {
            c.close();
        }
        return themes;
    }

    /** The theme with id, its previews unpacked into the cache; null when there is none. */
    public static ThemeInfo loadTheme(Context context, int id) {
        Cursor c = context.getContentResolver().query(ThemeConstants.THEME_URI, COLUMNS, "_id=?",
                new String[] {String.valueOf(id)}, null);
        ThemeInfo theme = null;
        if (c != null) {
            if (c.moveToFirst()) {
                theme = new ThemeInfo(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4));
            }
            c.close();
        }
        if (theme != null) {
            // Each id gets its own cache folder, so previews of different themes never mix;
            // reopening a theme unpacks over the same files.
            File dir = new File(context.getCacheDir(), "theme_previews/" + id);
            theme.previewPath = dir.getPath();
            ArrayList<String> previews = unpack(theme.packagePath, "preview/", dir);
            // previewUrl is the first extracted path in sorted order, such as dir/1.png before
            // dir/2.png. A theme with no previews, including one with the empty path, gets null.
            theme.previewUrl = previews.isEmpty() ? null : previews.get(0);
        }
        return theme;
    }

    /** Unpacks the entries of the zip at path under prefix into dir; returns the files, sorted. */
    public static ArrayList<String> unpack(String path, String prefix, File dir) {
        ArrayList<String> out = new ArrayList<String>();
        // The target folder is created before the zip is opened, so it exists even when the zip
        // cannot be read.
        dir.mkdirs();
        try {
            ZipFile zip = new ZipFile(path);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
                    continue;
                }
                // Folders inside the entry name are dropped and only the file name is kept.
                // Entries preview/a/x.png and preview/b/x.png both become dir/x.png, and the later
                // one overwrites the earlier.
                File f = new File(dir, new File(entry.getName()).getName());
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(f);
                byte[] buf = new byte[8192];
                // Copies in 8192-byte chunks until read reports the end of the entry.
                for (int n; (n = in.read(buf)) > 0;) {
                    os.write(buf, 0, n);
                }
                os.close();
                in.close();
                out.add(f.getPath());
            }
            zip.close();
        } catch (Exception e) {
            // no such file: nothing to unpack
        }
        // This also runs after an exception, so the caller still gets the entries extracted before
        // the failure, sorted by path.
        java.util.Collections.sort(out);
        return out;
    }
}
