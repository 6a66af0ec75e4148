/*
 * Cursor adapter that shows rows in a reordered sequence and can hide rows without touching the
 * cursor. A sparse map from display position to cursor row holds entries only where the two
 * differ, and every accessor translates a position through it before calling the base adapter.
 * moveItem and removeItem rewrite the map, compact it and notify observers. Swapping or changing
 * the cursor drops all reordering and hidden rows, because the map's entries name rows of the old
 * cursor.
 */
package com.elvodex.list.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 列表重排的数据适配器
 * ReorderCursorAdapter
 * 加入了一个位置映射辅助变量
 * 
 */
public abstract class ReorderCursorAdapter extends CursorAdapter implements ReorderListener {
	/**
	 * 位置映射
	 * 键表示位置，值表示实际的数据行号
	 */
    private SparseIntArray positionMap = new SparseIntArray();
    
    /**
     * 已隐藏的位置的数组
     */
    private ArrayList hiddenPositions = new ArrayList();

    public ReorderCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /* (non-Javadoc)
     * 替换游标
     * @see android.support.v4.widget.CursorAdapter#swapCursor(android.database.Cursor)
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = super.swapCursor(newCursor);
        // The reset runs after the swap, so the new cursor is always shown in its own order with
        // nothing hidden.
        resetMapping();
        return oldCursor;
    }

    /* (non-Javadoc)
     * 替换当前游标
     * @see android.support.v4.widget.CursorAdapter#changeCursor(android.database.Cursor)
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        resetMapping();
    }

    private void resetMapping() {
        positionMap.clear();
        hiddenPositions.clear();
    }

    /* (non-Javadoc)
     * 获得当前对象
     * @see android.support.v4.widget.CursorAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
    	//首先在位置映射中获得真实的行号
        position = positionMap.get(position, position);
        //调用基类方法根据行号获取数据项
        return super.getItem(position);
    }

    /* (non-Javadoc)
     * 获得数据项的ID
     * @see android.support.v4.widget.CursorAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
    	//首先在位置映射中获得真实的行号
        position = positionMap.get(position, position);
        //调用基类方法根据行号获取ID
        return super.getItemId(position);
    }
    
    /* (non-Javadoc)
     * 获得下拉视图
     * @see android.support.v4.widget.CursorAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	//首先在位置映射中获得真实的行号
        position = positionMap.get(position, position);
        //调用基类方法获得下拉视图
        return super.getDropDownView(position, convertView, parent);
    }

    /* (non-Javadoc)
     * 获得并绑定视图
     * @see android.support.v4.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	//首先在位置映射中获得真实的行号
        position = positionMap.get(position, position);
        //调用基类方法获得并绑定视图
        return super.getView(position, convertView, parent);
    }

    /**
     * 将指定行处的项移动到新位置
     */
    @Override
    public void moveItem(int from, int to) {
        // Moving an item onto its own position does nothing: observers are not notified and
        // onReordered is not called.
        if(from == to)
            return;

        //获得最初位置处的行号
        int adjustedFrom = positionMap.get(from, from);
        // With an empty map, moving 1 to 3 saves adjustedFrom=1, sets map[1]=2 and map[2]=3, then
        // sets map[3]=1. The display order becomes 0,2,3,1.
        if(from > to) {
        	//原先的位置靠后，移动后的位置靠前
        	//将原位置到新位置前一个之间的位置依次后移
            for(int i = from; i > to; i--)
                positionMap.put(i, positionMap.get(i - 1, i - 1));

        } else {
        	//原先的位置靠前，移动后的位置靠后
        	//将原位置到新位置之间的位置依次前移
            for(int i = from; i < to; i++)
                positionMap.put(i, positionMap.get(i + 1, i + 1));
        }
        //将新位置处填入保存的行号
        positionMap.put(to, adjustedFrom);
        // Entries that map a position to itself are dropped, so the map holds only real
        // differences. Continuing the example above, moving 3 back to 1 restores every entry to
        // identity, and the map ends up empty.
        compactMapping();
        // Observers are notified before the onReordered hook runs.
        notifyDataSetChanged();
        //回调方法
        onReordered();
    }

    /**
     * 在重排发生之后被调用
     * 基类方法不做任何事
     */
    public void onReordered() {
    }

    /**
     * 隐藏指定位置的数据项，并从位置映射中删除该位置
     */
    @Override
    public void removeItem(int position) {
        // The position is resolved to a cursor row first, so hiddenPositions stores cursor rows,
        // not display positions. A duplicate row is not added again, which keeps getCount from
        // subtracting it twice.
        int adjustedPosition = positionMap.get(position, position);
        //如果原先的位置不在隐藏位置数组中
        if(!hiddenPositions.contains(adjustedPosition))
        	//将原先的位置添加到隐藏位置数组中
            hiddenPositions.add(adjustedPosition);
        // getCount is read after the row was hidden, so it already excludes that row. Example:
        // with 5 rows, an empty map and removal of position 1, lastRow=4. The loop sets map[1]=2,
        // map[2]=3 and map[3]=4, and the display becomes 0,2,3,4.
        int lastRow = getCount();
        //将指定位置之后的位置依次前移
        for(int i = position; i < lastRow; i++)
            positionMap.put(i, positionMap.get(i + 1, i + 1));

        // Drops any entry at the first position past the shortened list.
        positionMap.delete(lastRow);
        compactMapping();
        notifyDataSetChanged();
    }

    @Override
    public void onItemMoved(int oldindex, int newindex) {

    }

    /**
     * 压缩位置映射
     * 删除值和键相等的那些位置，即值和键相同的位置不用保存
     */
    private void compactMapping() {
        // Keys are collected first and deleted afterwards, because deleting inside the first loop
        // would shift the keyAt/valueAt indices.
        ArrayList toDelete = new ArrayList();
        int len1 = positionMap.size();
        for(int i = 0; i < len1; i++) {
            if(positionMap.keyAt(i) == positionMap.valueAt(i))
            	//将值和键相同的位置添加到待删除列表中
                toDelete.add(Integer.valueOf(positionMap.keyAt(i)));

        }

        int len2 = toDelete.size();
        for(int i = 0; i < len2; i++)
            positionMap.delete(((Integer)toDelete.get(i)).intValue());

    }

    /**
     * Each hidden cursor row reduces the visible count by one.
     */
    @Override
    public int getCount() {
    	//返回基类的计数减去不显示的数据项的数量
        return super.getCount() - hiddenPositions.size();
    }

    /**
     * 根据位置从位置映射中获得映射后的位置
     */
    public int getMappedPosition(int position) {
        // Translates a display position to its cursor row; a position with no entry maps to
        // itself.
        position = positionMap.get(position, position);
        return position;
    }

    /**
     * Inverse lookup: turns a cursor row into its display position. It returns -1 for a hidden
     * row, the key of the first entry whose value matches, or the row itself when no entry names
     * it.
     */
    public int getOriginalPosition(int position) {
        int mappedPosition;
        if(hiddenPositions.contains(position)) {
            mappedPosition = -1;
        } else {
            int i = positionMap.indexOfValue(position);
            if(i >= 0)
                mappedPosition = positionMap.keyAt(i);
            else
                mappedPosition = position;
        }
        return mappedPosition;
    }
}
