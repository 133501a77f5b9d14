/*
 * ExtBarLayoutListener calls it once, after populateCells.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

/**
 * Told once the ext bar has placed its cells, so the layer can start the expand animation.
 */
public interface InitAnimationCallback {
    void onCellsPlaced();
}
