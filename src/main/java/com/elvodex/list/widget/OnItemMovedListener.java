/*
 * Callback interface that receives two int positions when an item moves.
 */
package com.elvodex.list.widget;

/**
 * item被移动监听器
 * OnItemMovedListener
 */
public interface OnItemMovedListener {
    public abstract void onItemMoved(int i, int j);
}
