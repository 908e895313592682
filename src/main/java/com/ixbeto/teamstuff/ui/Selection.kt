package com.ixbeto.teamstuff.ui

/**
 * Items a user can pick in a list.
 */
interface Selection {

    /**
     * A list that keeps which of its items are selected.
     */
    interface ItemSource<T> {
        val hasSelection: Boolean
        /** The selected items. */
        val items: List<T>
        val selectedCount: Int
        fun isSelected(item: T, position: Int): Boolean
        fun setSelected(item: T, position: Int, selected: Boolean)
    }
}
