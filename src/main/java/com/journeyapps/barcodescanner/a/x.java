package com.journeyapps.barcodescanner.a;

import com.journeyapps.barcodescanner.Size;

import java.util.Comparator;

/**
 * Raw comparator that ranks sizes by the holder's score against the one fixed target.
 */
class x implements Comparator {
    final w a;
    private final Size b;

    x(w holder, Size targetSize) {
        this.a = holder;
        this.b = targetSize;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Size first = (Size) o1;
        Size second = (Size) o2;
        return a(first, second);
    }

    public int a(Size first, Size second) {
        //根据评分，优先级高的排在前面
        float score1 = this.a.a(first, b);
        float score2 = this.a.a(second, b);
        // Arguments are swapped so higher scores sort first.
        return Float.compare(score2, score1);
    }
}
