/*
 * An Animation whose applyTransformation interpolates both ranges by the interpolated time and
 * writes a camera Y rotation into the frame's matrix. Callers set both ranges before starting it.
 * setDegree and setFactor only seed the pose until the first frame overwrites it.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Half of a card flip: turns the view about its vertical centre line through the degree range.
 * The factor (1 face-on, 0 edge-on) follows its range along with the turn.
 */
public class FlipAnimation extends Animation {
    /**
     * One Camera is reused for every frame instead of being allocated per frame.
     */
    private final Camera camera = new Camera();
    private float fromDegree, toDegree, fromFactor, toFactor;
    /** The pose now: the one last drawn, or the one set. */
    private float degree, factor;
    /**
     * These are set in initialize, so they stay 0 until the animation is initialized for a view.
     */
    private int width, height;

    public void setDegreeRange(float from, float to) {
        fromDegree = from;
        toDegree = to;
    }

    public void setFactorRange(float from, float to) {
        fromFactor = from;
        toFactor = to;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: a degree range of 0 to 90 at interpolatedTime 0.5 gives 45 degrees. The factor
        // moves along its range in the same way.
        degree = fromDegree + (toDegree - fromDegree) * interpolatedTime;
        factor = fromFactor + (toFactor - fromFactor) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the shared camera's earlier
        // ones.
        camera.save();
        camera.rotateY(degree);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera turns about the origin, so the view's centre is first moved to the origin and
        // afterwards moved back. For a 200×100 view, that is a pre-translate of -100,-50 and a
        // post-translate of +100,+50.
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);
    }
}
