/*
 * Copies the name field into the form's payment item once typing pauses. The name is one of the
 * fields isComplete requires, so the following onInputChanged call can enable or disable Save.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;

import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;

class ItemNameWatcher extends DebouncedTextWatcher {

    final ModifyPaymentItemFragment fragment;

    /**
     * The watched field, passed on to onInputChanged as the view that changed.
     */
    final View view;

    ItemNameWatcher(ModifyPaymentItemFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onTextDebounced(String text) {
        // Runs once typing pauses. The name is stored only when an item exists, but the input
        // change is reported either way.
        if (this.fragment.item != null) {
            this.fragment.item.setName(text);
        }
        this.fragment.onInputChanged(this.view);
    }
}
