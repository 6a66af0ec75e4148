package com.elvodex.list.widget;

/**
 * 滑动距离计算器类
 */
class SwipeDistanceCalculator implements SwipeDistanceProvider {
    final SwipeListView listView;

    /**
     * 构造方法
     * @param list	关联的SwipeListView
     */
    SwipeDistanceCalculator(SwipeListView list) {
    	//保存SwipeListView的引用
        this.listView = list;
    }

    /**
     * 计算在给定的速度和时间内滑动的距离
     * @param velocity	速度
     * @param time		时间
     * @return			距离
     */
    @Override
    public float computeDistance(float velocity, long time) {
    	//SwipeListView的速度比例乘以速度
        float dimen = listView.speedScale;
        // time is ignored. The distance is speedScale times velocity, e.g. 0.5 × 2000 = 1000.
        return dimen * velocity;
    }
    
}
