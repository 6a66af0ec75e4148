package com.journeyapps.barcodescanner.a;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

import java.util.Collections;
import java.util.List;

/**
 * 预览Size策略
 */
public abstract class PreviewScalingStrategy {
    private static final String TAG = PreviewScalingStrategy.class.getSimpleName();

    // 选择预览Size
    public Size getBestPreviewSize(List<Size> previewSizes, Size viewfinderSize) {
        // getBestPreviewOrder sorts the caller's list in place and returns that same list.
        List<Size> sorted = getBestPreviewOrder(previewSizes, viewfinderSize);
        Log.i(TAG, "Viewfinder size: " + viewfinderSize);
        Log.i(TAG, "Preview in order of preference: " + sorted);

        // Throws on an empty list; with a null viewfinderSize the first entry in the given order
        // wins.
        return sorted.get(0);
    }

    // 根据优先级进行排序
    public List<Size> getBestPreviewOrder(List<Size> previewSizes, Size targetSize) {
        // With no target, the list is left in its given order.
        if (null != targetSize) {
            Collections.sort(previewSizes, new ScoreComparator(this, targetSize));
        }
        return previewSizes;
    }
    /**
     * 评分机制，更好的评分排在前面
     * @param size 预览Size
     * @param want 需要的Size
     * @return 评分
     */
    protected float getScore(Size size, Size want) {
        // Equal scores for all sizes; the stable sort then keeps the input order.
        return 0.5f;
    }

    // 计算framing rect，传入预览Size和预期Size
    public abstract Rect scalePreview(Size size, Size want);
}
