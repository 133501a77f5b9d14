/*
 * A TemplateFragment whose only change is the category name "graph".
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

/** The graph templates tab. */
public class GraphFragment extends TemplateFragment {
    @Override
    protected String getCategoryName() {
        return "graph";
    }
}
