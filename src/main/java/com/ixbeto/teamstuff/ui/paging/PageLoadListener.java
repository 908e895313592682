/*
 * Receives a loaded page, the page count and whether it came from cache.
 */
package com.ixbeto.teamstuff.ui.paging;

public interface PageLoadListener<T> {
	void onPageLoaded(ItemSource<T> items, int pageCount, boolean fromCache);
}
