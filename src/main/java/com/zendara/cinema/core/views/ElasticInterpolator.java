/*
 * Maps animation progress to an elastic ease-out that overshoots and oscillates into 1, with the
 * sine period falling back to 0.3 when period is 0.
 */
package com.zendara.cinema.core.views;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private float period;

    @Override
    public float getInterpolation(float input) {
        float currentPeriod;
        if (period == 0) {
            currentPeriod = .3F;
        } else {
            currentPeriod = period;
        }
        // With period 0.3, input 0 gives sin(-π/2) + 1 = 0, and input 1 gives about 0.0078 × 0.5 +
        // 1 ≈ 1.004.
        return (float) (Math.pow(2, -7 * input) * Math.sin((input - currentPeriod / 4) * (2 * Math.PI) / currentPeriod) + 1);
    }
}
