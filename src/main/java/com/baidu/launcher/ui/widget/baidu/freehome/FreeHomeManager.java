/*
 * Loads free-home template definitions from an XML resource into categories of FreeHomeTemplate
 * objects and a map from template name to cell places. Everything is read lazily by refresh, which
 * the getters call first. All public methods synchronize on the one shared instance. A forced
 * refresh also queues downloads for missing backgrounds.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.download.core.DownloadTaskManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The free-home templates: their categories (the tabs of FreeHomeConfigActivity) and the cell
 * places of each, read from res/xml/freehome_templates.xml. A template's background is a
 * drawable of that name or a downloaded file (FreeHomeTemplate.loadBackground).
 */
public class FreeHomeManager {
    /** The free-home widget's type in the widget catalogue (R.array.launcher_widgets). */
    public static final int WIDGET_TYPE = 9;

    private static FreeHomeManager instance;

    private final Context context;
    /**
     * Null until the first refresh completes; it is replaced as a whole, never edited in place.
     */
    private ArrayList categories;
    /** Template name to its cells' {xRatio, yRatio, size in dp}. */
    private final HashMap<String, ArrayList<float[]>> cellPlaces = new HashMap<String, ArrayList<float[]>>();

    private FreeHomeManager(Context context) {
        this.context = context;
    }

    public static synchronized FreeHomeManager getInstance(Context context) {
        if (instance == null) {
            instance = new FreeHomeManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the template list again when forced or not read yet. A forced read (on Wi-Fi) also
     * fetches the backgrounds that are neither bundled nor downloaded from the template server
     * (preference template_url) into templates_bg as {background}.png.
     */
    public synchronized void refresh(boolean force) {
        if (categories != null && !force) {
            return;
        }
        // Categories are built in a local list and only assigned at the end, while cellPlaces is
        // cleared and refilled as parsing goes.
        ArrayList loaded = new ArrayList();
        cellPlaces.clear();
        XmlResourceParser parser = context.getResources().getXml(R.xml.freehome_templates);
        try {
            TemplateCategory category = null;
            ArrayList<float[]> places = null;
            // Walks the pull parser's events and acts only on start tags; nesting is inferred from
            // document order.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("category".equals(tag)) {
                    category = new TemplateCategory();
                    category.name = parser.getAttributeValue(null, "name");
                    loaded.add(category);
                } else if ("template".equals(tag) && category != null) {
                    FreeHomeTemplate template = new FreeHomeTemplate();
                    // kind is the index of the template's category in the loaded list, so the
                    // first category's templates get 0.
                    template.kind = loaded.size() - 1;
                    template.name = parser.getAttributeValue(null, "name");
                    template.title = parser.getAttributeValue(null, "title");
                    template.background = parser.getAttributeValue(null, "background");
                    template.thumbnail = parser.getAttributeValue(null, "thumbnail");
                    category.getTemplates().add(template);
                    places = new ArrayList<float[]>();
                    // A duplicate template name replaces the earlier entry's places.
                    cellPlaces.put(template.name, places);
                    if (!template.isBackgroundAvailable(context)) {
                        DebugLog.error("FreeHomeManager", "no background for " + template.name);
                        if (force) {
                            // The URL is the template URL, a slash, the background name and
                            // ".png"; the file is saved where getBackgroundFile points for that
                            // name.
                            DownloadTaskManager.getInstance().addDownloadTask(context,
                                    templateUrl() + "/" + template.background + ".png",
                                    FreeHomeTemplate.getBackgroundFile(context, template.background).getPath(),
                                    template.title);
                        }
                    }
                } else if ("cell".equals(tag) && places != null) {
                    places.add(new float[] {
                            Float.parseFloat(parser.getAttributeValue(null, "x")),
                            Float.parseFloat(parser.getAttributeValue(null, "y")),
                            Float.parseFloat(parser.getAttributeValue(null, "size")) });
                }
            }
        } catch (Exception e) {
            // A bad attribute, for example a missing or non-numeric x, stops parsing. What was
            // read so far is still kept, because categories is assigned after the try.
            DebugLog.exception("FreeHomeManager", "cannot read the templates", e);
        } finally {
            parser.close();
        }
        categories = loaded;
    }

    private String templateUrl() {
        // A stored template_url preference overrides the bundled default string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("template_url",
                context.getString(R.string.template_url));
    }

    /** The template categories, each a TemplateCategory; read on first use. */
    public synchronized ArrayList getTemplateCategories() {
        refresh(false);
        // Callers get a copy of the list, but the TemplateCategory objects in it are shared.
        return new ArrayList(categories);
    }

    /** The cells of the named template as {xRatio, yRatio, size in dp}; empty if unknown. */
    public synchronized ArrayList<float[]> getCellPlaces(String templateName) {
        refresh(false);
        ArrayList<float[]> places = cellPlaces.get(templateName);
        // The stored list itself is returned for a known name, so a caller's changes would show in
        // later calls.
        return places != null ? places : new ArrayList<float[]>();
    }
}
