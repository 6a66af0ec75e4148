/*
 * Presents another ListAdapter to the swipe list with the same data, but wraps each row view in an
 * item container that the list then initializes. All data queries go straight to the wrapped
 * adapter. A WrapperDataObserver registered in the constructor passes the wrapped adapter's change
 * events on to this adapter's own observers.
 */
package com.elvodex.list.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListAdapter;

import com.velvatro.util.DeviceUtils;

/**
 * SwipeListView的包装适配器
 *
 */
class WrapperAdapter extends BaseAdapter {
    final SwipeListView listView;
    private ListAdapter wrapped;

    /**
     * 构造方法
     * @param listView	列表视图
     * @param wrappedadapter	关联的适配器
     */
    public WrapperAdapter(SwipeListView listView, ListAdapter wrappedadapter) {
    	//保存SwipeListView的引用
        this.listView = listView;
        //保存SwipeListView关联的适配器的引用
        this.wrapped = wrappedadapter;
        //注册一个数据集观察者
        wrapped.registerDataSetObserver(new WrapperDataObserver(this));
    }

    /**
     * Returns the inner adapter that all data calls are delegated to.
     */
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    public int getCount() {
        return wrapped.getCount();
    }

    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is cast to SwipeItemContainer, so any recycled view must be a
        // container built by this method. Its child 0 is passed to the wrapped adapter as that
        // adapter's own convertView.
        SwipeItemContainer item = null;
        //如果调用者传递进来的convertView不为空
    	//它可以重复利用
        if (convertView != null) {
        	//将其强制转换为SwipeItemContainer
            item = (SwipeItemContainer) convertView;
            //获得其中在索引为0的位置上的子视图
            View content = item.getChildAt(0);
            //调用被包装的适配器更新这个内容视图
            View newContent = wrapped.getView(position, content, listView);
            //如果更新后又产生了新的内容视图
            if (newContent != content) {
            	//如果原先的有效
                if (content != null)
                	//从item容器中将其删除
                    item.removeViewAt(0);
                //将新产生的内容视图添加到item容器中
                item.addView(newContent);
            }
        } else {
        	//如果没有传递进来可以被重复利用的convertView
            View itemContent = wrapped.getView(position, null, listView);
            //如果新创建好的内容视图是一个可选中的视图
            if (itemContent instanceof Checkable) {
            	//创建一个checkitem容器
                item = new CheckableItemContainer(listView.getContext());
            } else {
            	//创建一个普通的item容器
                item = new SwipeItemContainer(listView.getContext());
            }
            //设置布局参数
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(DeviceUtils.NO_VALUE, DeviceUtils.NOT_SET);
            // A freshly built container gets list-view layout params before its content is added.
            item.setLayoutParams(lp);
            //将内容视图添加到item容器中
            item.addView(itemContent);
        }

        //在SwipeListView中调用initItemContainer
        listView.initItemContainer(position + listView.getHeaderViewsCount(), item, true);

        return item;
    }
}
