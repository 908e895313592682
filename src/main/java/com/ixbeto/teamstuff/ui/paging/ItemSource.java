package com.ixbeto.teamstuff.ui.paging;

import java.util.List;

/**
 * A page of items; getSelectedCount is declared separately from the list size.
 */
public interface ItemSource<T> {
	List<T> getItems();

	int getSelectedCount();

	/**
	 * Whether any item is picked; sources that keep a selection may answer more cheaply.
	 */
	default boolean hasSelection() {
		return getSelectedCount() > 0;
	}
}
