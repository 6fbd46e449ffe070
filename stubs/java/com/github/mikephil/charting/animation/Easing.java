// Stand-in for MPAndroidChart (com.github.mikephil.charting): Easing, the easing options of a
// chart animation (the stand-in draws nothing, so animations only record their option).
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad, EaseInCubic, EaseOutCubic, EaseInOutCubic
    }
}
