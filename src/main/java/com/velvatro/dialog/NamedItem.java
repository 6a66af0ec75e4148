/*
 * An id and name pair whose toString returns only the name, which is what list adapters display.
 */
package com.velvatro.dialog;

class NamedItem {
	final AlarmDialog owner;
	long id;
	String name;
	
	NamedItem(AlarmDialog owner, long id, String name) {
		this.owner = owner;
		this.id = id;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
