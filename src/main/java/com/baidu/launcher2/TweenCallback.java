/*
 * Callbacks a tween reports to: its start, each changed value with its position, and its end.
 */
package com.baidu.launcher2;

interface TweenCallback {
    public void onTweenValueChanged(float value, float tweenPos);
    public void onTweenFinished();
    public void onTweenStarted();
}
