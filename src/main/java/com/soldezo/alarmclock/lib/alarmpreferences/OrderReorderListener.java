/*
 * Applies a drag-and-drop move in the order dialog to the adapter labels, the item state list and,
 * in checkable mode, the list's check states, so all three keep the same indices.
 */
package com.soldezo.alarmclock.lib.alarmpreferences;

class OrderReorderListener implements com.mobeta.android.dslv.DragSortListView.DropListener {

	final OrderDialog orderDialog;
	
	OrderReorderListener(OrderDialog orderDialog) {
		this.orderDialog = orderDialog;
	}
	
	@Override
	public void drop(int from, int to) {
		if (from != to) {
			com.elvodex.list.widget.SwipeListView list = (com.elvodex.list.widget.SwipeListView) orderDialog.listView;
			// remove item from adapters
			String item = (String) orderDialog.adapter.getItem(from);
			orderDialog.adapter.remove(item);
			orderDialog.adapter.insert(item, to);
			// remove item from items
			ItemState itemState = orderDialog.items.remove(from);
			orderDialog.items.add(to, itemState);
			// move in list, if checkable
			if (orderDialog.checkable) {
				list.moveCheckState(from, to);
			}
		}
	}

}
