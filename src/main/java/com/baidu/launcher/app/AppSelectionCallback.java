package com.baidu.launcher.app;

import java.util.ArrayList;

/**
 * Asks {@link Launcher#pickApps} for apps and gets the picked ones back.
 */
public interface AppSelectionCallback {

    /** The picked apps, as launch intents (ArrayList of Intent); empty when none was picked. */
    void refreshIcons(ArrayList items);
}
