/*
 * Rates camera preview sizes for a fill-and-crop display and gives the rectangle the chosen size
 * is drawn into. getScore compares each preview with its scaleCrop result toward the wanted size,
 * and scalePreview centers that same scaled size over the wanted area, so the surplus is cut
 * equally from both sides.
 */
package com.journeyapps.barcodescanner.a;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

/**
 * 预览Size策略,
 * 寻找最大限度填充Size
 */
public class CenterCropStrategy extends PreviewScalingStrategy {
    /**
     * Tag used for the log line in scalePreview.
     */
    private static final String TAG = CenterCropStrategy.class.getSimpleName();

    @Override
    protected float getScore(Size preview, Size want) {
        // A non-positive width or height scores 0, so that size sorts after every usable one.
        if(preview.width <= 0 || preview.height <= 0) {
            return 0;
        }

        //缩放预览Size
        Size scaledPreview = preview.scaleCrop(want);
        //宽度比
        float scaleX = (float) scaledPreview.width / (float)preview.width;
        // 宽度>1则需要缩小，惩罚**1.1
        if(scaleX > 1f) {
            // A scaled width larger than the preview's own becomes a factor below 1: a ratio of 2
            // turns into 0.5 to the power 1.1, about 0.47.
            scaleX = (float) Math.pow(1f/scaleX, 1.1);
        }

        //需要的宽高缩放比
        float scaleXNeeded = (float)scaledPreview.width / (float)want.width;
        // The overshoot of width and height over the wanted size are multiplied, so a 1200x800
        // result for a 1000x800 want gives 1.2 x 1.0 = 1.2.
        float scaleNeeded = (float)scaledPreview.height / (float)want.height * scaleXNeeded;

        //惩罚**3
        float score = scaleX * (1f / scaleNeeded / scaleNeeded / scaleNeeded);
        // Cubing makes overshoot dominate: with scaleX 1 and scaleNeeded 1.2 the score is 1/1.728,
        // about 0.58.
        return score;
    }

    @Override
    public Rect scalePreview(Size size, Size want) {
        Size scaledPreview = size.scaleCrop(want);
        Log.i(TAG, "Preview: " + size + "; Scaled: " + scaledPreview + "; Want: " + want);

        int dx = (scaledPreview.width - want.width) / 2;
        int dy = (scaledPreview.height - want.height) / 2;

        // Half the overshoot is shifted off each edge: a 1200x800 scaled preview for a 1000x800
        // want gives dx 100 and the rect (-100, 0, 1100, 800).
        return new Rect(-dx, -dy, scaledPreview.width - dx, scaledPreview.height - dy);
    }
}
