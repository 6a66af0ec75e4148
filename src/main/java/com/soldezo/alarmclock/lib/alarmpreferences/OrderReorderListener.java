package com.soldezo.alarmclock.lib.alarmpreferences;

class OrderReorderListener implements com.b.a.a.p {

	final OrderDialog orderDialog;
	
	OrderReorderListener(OrderDialog orderDialog) {
		this.orderDialog = orderDialog;
	}
	
	@Override
	public void a(int from, int to) {
		// Labels and items move together, so each ItemState keeps its label and checked flag for
		// serialize.
		if (from != to) {
			com.b.a.a.f list = (com.b.a.a.f) orderDialog.listView;
			// remove item from adapters
			String item = (String) orderDialog.adapter.getItem(from);
			orderDialog.adapter.remove(item);
			orderDialog.adapter.insert(item, to);
			// remove item from items
			ItemState itemState = orderDialog.items.remove(from);
			orderDialog.items.add(to, itemState);
			// move in list, if checkable
			if (orderDialog.checkable) {
				list.a(from, to);
			}
		}
	}

}
