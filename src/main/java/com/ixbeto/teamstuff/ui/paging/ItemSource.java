package com.ixbeto.teamstuff.ui.paging;

import java.util.List;

/**
 * A page of items; getCount2 is declared separately from the list size.
 */
public interface ItemSource<T> {
	List<T> getItems();

	int getCount2();

	/**
	 * Whether any item is picked; sources that keep a selection may answer more cheaply.
	 */
	default boolean hasSelection() {
		return getCount2() > 0;
	}
}
