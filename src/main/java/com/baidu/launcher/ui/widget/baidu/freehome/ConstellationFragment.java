/*
 * Supplies "constellation" as the category name the TemplateFragment base asks for.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

/** The constellation templates tab. */
public class ConstellationFragment extends TemplateFragment {
    @Override
    protected String getCategoryName() {
        return "constellation";
    }
}
