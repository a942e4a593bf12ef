/*
 * Callback with one method that is handed a SwipeMenu to fill in.
 */
package com.handmark.slidedelete;

public interface SwipeMenuCreator {
	public abstract void create(SwipeMenu menu);
}
