package com.baidu.launcher.thememanager.model;

/** An item of a theme store reply. */
public abstract class ThemeOnlineItem {
}
