/*
 * Orders preview sizes by the score a PreviewScalingStrategy gives each against one fixed target
 * size; compare casts both objects to Size and defers to compareScores.
 */
package com.journeyapps.barcodescanner.a;

import com.journeyapps.barcodescanner.Size;

import java.util.Comparator;

class ScoreComparator implements Comparator {
    final PreviewScalingStrategy strategy;
    private final Size targetSize;

    ScoreComparator(PreviewScalingStrategy holder, Size targetSize) {
        this.strategy = holder;
        this.targetSize = targetSize;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Size first = (Size) o1;
        Size second = (Size) o2;
        return compareScores(first, second);
    }

    public int compareScores(Size first, Size second) {
        //根据评分，优先级高的排在前面
        float score1 = this.strategy.getScore(first, targetSize);
        float score2 = this.strategy.getScore(second, targetSize);
        // Passing score2 first sorts in descending order, so the highest-scoring size comes first;
        // every comparison rescores both sizes.
        return Float.compare(score2, score1);
    }
}
