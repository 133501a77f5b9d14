/*
 * Fixed set of values handed to the apply or delete code: which theme it is (id, key, name and
 * file), which part of it, and what to do with it.
 */
package com.baidu.launcher.thememanager.model;

/**
 * What to apply or delete: a theme (componentType -1) or one of its components.
 */
public class ThemeApplyParams {
    /**
     * A value of -1 means the whole theme, and then componentPath is null.
     */
    public final int componentType;
    public final int themeId;
    public final String key;
    public final String name;
    public final String filePath;
    /** The component's folder inside the theme file, null for the whole theme. */
    public final String componentPath;
    public final int action;
    public final int themeType;

    public ThemeApplyParams(int componentType, int themeId, String key, String name, String filePath,
            String componentPath, int action, int themeType) {
        this.componentType = componentType;
        this.themeId = themeId;
        this.key = key;
        this.name = name;
        this.filePath = filePath;
        this.componentPath = componentPath;
        this.action = action;
        this.themeType = themeType;
    }
}
