/*
 * A Node that moves one bitmap in a straight line. moveTo records the start point, end point and
 * start time and works out the travel time. update() places x and y by the fraction of that time
 * elapsed, and draw() paints the bitmap there. Its single NodeItem holds state 0 while moving and
 * 1 at rest.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import com.baidu.launcher.ui.widget.baidu.weather.ui.view.Node;
import com.baidu.launcher.ui.widget.baidu.weather.ui.view.NodeItem;

/**
 * A picture that glides from (x, y) to the point given to moveTo, at speed pixels a second (or
 * over duration ms when it has no speed).
 */
public class MotionNode extends Node {
    public int x;
    public int y;
    public int height;
    private Bitmap image;
    private long duration;
    private int speed;
    private final NodeItem item = new NodeItem();
    private float fromX, fromY, toX, toY;
    private long startTime;
    private long travelTime;

    public MotionNode(Bitmap image) {
        // The one item is registered in the node's list at construction, so whoever reads items
        // sees this node's motion state.
        items.add(item);
        setImage(image);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        height = image == null ? 0 : image.getHeight();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Also times the move under way anew at this speed. */
    public void setSpeed(int speed) {
        this.speed = speed;
        // Only a move in progress is retimed. It restarts from the current x and y, so the
        // remaining distance is covered at the new speed.
        if (item.state == 0) {
            moveTo((int) toX, (int) toY);
        }
    }

    public void moveTo(int x, int y) {
        fromX = this.x;
        fromY = this.y;
        toX = x;
        toY = y;
        double distance = Math.hypot(toX - fromX, toY - fromY);
        // Example: 300 px at speed 150 takes 300 × 1000 / 150 = 2000 ms. With speed 0, the fixed
        // duration is used instead.
        travelTime = speed > 0 ? (long) (distance * 1000 / speed) : duration;
        startTime = SystemClock.uptimeMillis();
        // x and y are not changed here. So a move with zero travel time, from no distance at a
        // positive speed or from duration 0, leaves the node where it was.
        item.state = travelTime > 0 ? 0 : 1;
    }

    /** Stops where it is. */
    public void stop() {
        item.state = 1;
    }

    @Override
    public void update() {
        if (item.state != 0) {
            return;
        }
        // t is the elapsed fraction capped at 1, so a late frame lands exactly on the target. For
        // example, 500 ms into a 2000 ms move gives t 0.25, a quarter of the way.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) travelTime);
        x = Math.round(fromX + (toX - fromX) * t);
        y = Math.round(fromY + (toY - fromY) * t);
        if (t >= 1f) {
            item.state = 1;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (image != null) {
            canvas.drawBitmap(image, x, y, null);
        }
    }
}
