/*
 * Sorts app list items into ascending position, so lower positions come first in the list.
 */
package com.baidu.launcher.data;

import com.baidu.launcher.data.model.ItemInfo;

import java.util.Comparator;

/**
 * The manual order of the app list: by each item's position.
 */
public class AppComparator implements Comparator<ItemInfo> {

    @Override
    public int compare(ItemInfo a, ItemInfo b) {
        return a.position - b.position;
    }
}
