/*
 * Rates preview sizes for a display that stretches the preview onto the wanted size, and gives a
 * rectangle exactly covering that size. getScore penalizes scale difference on each axis and
 * aspect-ratio mismatch, while scalePreview ignores the preview size.
 */
package com.journeyapps.barcodescanner.a;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

/**
 * 预览Size策略,
 * 寻找填充Size
 */
public class FitXYStrategy extends PreviewScalingStrategy {
    private static final String TAG = FitXYStrategy.class.getSimpleName();

    /**
     * Folds a ratio and its reciprocal onto one value of at least 1, so 0.5 and 2 both give 2.
     */
    private static float absRatio(float ratio) {
        if(ratio < 1f) {
            return 1f/ratio;
        }
        return ratio;
    }

    @Override
    protected float getScore(Size size, Size want) {
        // A non-positive width or height scores 0, so that size sorts last.
        if(size.width <= 0 || size.height <= 0) {
            return 0;
        }

        float scaleXNeeded = absRatio(((float)size.width) / (float)want.width);
        float scaleYNeeded = absRatio(((float)size.height) / (float)want.height);

        // Example: a 640x480 preview for a 1280x960 want gives 2 on both axes and a scale of 0.25.
        float scale = 1f / scaleXNeeded / scaleYNeeded;

        // 宽高比失真，惩罚**3
        float distortion = absRatio(((float)size.width / (float)size.height) /
                ((float)want.width / (float)want.height));

        // Equal aspect ratios give distortion 1 and keep the score at scale; a 4:3 preview for a
        // 16:9 want gives distortion 1.33 and divides by about 2.37.
        return scale * (1f / distortion / distortion / distortion);
    }

    @Override
    public Rect scalePreview(Size size, Size want) {
        return new Rect(0, 0, want.width, want.height);
    }
}
