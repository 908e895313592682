/*
 * Copies the description field into the form's payment item once typing pauses. It then calls
 * onInputChanged, which refreshes the totals and whether Save is enabled.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;

import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher;

class ItemDescriptionWatcher extends DebouncedTextWatcher {

    final ModifyPaymentItemFragment fragment;

    /**
     * The watched field, passed on to onInputChanged as the view that changed.
     */
    final View view;

    ItemDescriptionWatcher(ModifyPaymentItemFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onTextDebounced(String text) {
        // Runs once typing pauses. The description is stored only when an item exists, but the
        // input change is reported either way.
        if (this.fragment.item != null) {
            this.fragment.item.setDescription(text);
        }
        this.fragment.onInputChanged(this.view);
    }
}
