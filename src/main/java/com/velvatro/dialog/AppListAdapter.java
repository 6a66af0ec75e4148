/*
 * Binds AppInfo entries to single-choice list rows, drawing each app's label with its icon to the
 * left of the text, and reuses recycled rows through a ViewHolder stored as the row's tag.
 */
package com.velvatro.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.soldezo.alarmclock.lib.R;
import com.soldezo.alarmclock.lib.ViewIds;

import java.util.List;

class AppListAdapter extends ArrayAdapter<AppInfo> {

	private static final int itemLayout = R.layout.singlechoicelist_item;
	private LayoutInflater inflater;
	
	public AppListAdapter(Context context, List<AppInfo> objects) {
		super(context, itemLayout, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is none to recycle; the holder caches the text
        // view so that later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.text = (CheckedTextView)convertView.findViewById(ViewIds.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        AppInfo item = getItem(position);
        holder.text.setText(item.getLabel());
        // setCompoundDrawables draws the icon at the bounds it already has, which AppsListTask
        // sets beforehand; the null icon of the no-app entry leaves the left side empty.
        holder.text.setCompoundDrawables(item.getIcon(), null, null, null);
        holder.text.setCompoundDrawablePadding(5);
		return convertView;
	}
	
}
