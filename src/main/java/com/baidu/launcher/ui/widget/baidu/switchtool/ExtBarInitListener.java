/*
 * Hands the ext bar's cells-placed callback on to the layer's expand, so the animation never
 * starts before the cells exist.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

/** Expands the layer's ext bar once its cells are placed. */
class ExtBarInitListener implements InitAnimationCallback {
    private final SwitchExtLayer layer;

    ExtBarInitListener(SwitchExtLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onCellsPlaced() {
        layer.expand();
    }
}
