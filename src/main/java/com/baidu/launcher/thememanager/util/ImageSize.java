/*
 * Holds a fixed target width and height; both are final and set once by the constructor.
 */
package com.baidu.launcher.thememanager.util;

/** The size an {@link ImageLoader} scales its pictures down to. */
public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
