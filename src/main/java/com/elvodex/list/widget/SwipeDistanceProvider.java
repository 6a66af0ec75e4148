package com.elvodex.list.widget;

/**
 * 滑动距离提供者
 * SwipeDistanceProvider
 *
 */
public interface SwipeDistanceProvider {
	/**
	 * 计算在给定速度和时间下的距离
	 * @param velocity	滑动速度
	 * @param time	移动时间
	 * @return	移动距离
	 */
    public abstract float computeDistance(float velocity, long time);
}
