package com.ixbeto.teamstuff.ui.paging;

import java.util.List;

/**
 * A page of items; getCount2 is declared separately from the list size.
 */
public interface ItemSource<T> {
	List<T> getItems();

	int getCount2();
}
