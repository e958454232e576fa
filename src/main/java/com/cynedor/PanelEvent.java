package com.cynedor;

import java.util.EventObject;

/**
 * A progress event: the item being worked on and the number of items.
 */
public class PanelEvent extends EventObject {

	private int current;
	private int total;

	public PanelEvent(Object source) {
		super(source);
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getCurrent() {
		return current;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}
}
