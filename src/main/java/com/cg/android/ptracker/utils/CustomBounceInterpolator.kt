/*
 * Maps time t to 2^(-10t) times sin((t - amplitude/4) times 2π) plus 1, a decaying oscillation
 * that settles at 1.
 */
package com.cg.android.ptracker.utils

import android.view.animation.Interpolator

class CustomBounceInterpolator : Interpolator {
    var mAmplitude = 0.3
    var mFrequency = 2.0


    constructor() {}

    constructor(amplitude: Double, frequency: Double) {
        mAmplitude = amplitude
        mFrequency = frequency
    }

    override fun getInterpolation(time: Float): Float {
        return (Math.pow(2.0, (-10 * time).toDouble()) *
                Math.sin((time - mAmplitude / 4) * (2 * Math.PI)) + 1).toFloat()
    }
}
