/*
 * A named category of templates together with the list of templates that belong to it.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import java.util.ArrayList;

/** A named group of templates (a tab of FreeHomeConfigActivity). */
public class TemplateCategory {
    public String name;
    private final ArrayList templates = new ArrayList();

    public ArrayList getTemplates() {
        return templates;
    }
}
