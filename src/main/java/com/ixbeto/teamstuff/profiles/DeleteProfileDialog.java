/*
 * Shows a dialog with a translated title and no subtitle, built from the delete-profile layout
 * with a confirm button and a dismiss button. Callers create it through Companion.newInstance,
 * which stores the ConfirmListener. Pressing confirm calls that listener, if one is still set, and
 * then dismisses the dialog; the other button only dismisses. Views looked up through
 * findCachedView are memoised by id until onDestroyView clears the cache, so lookups after the
 * view is rebuilt search the new hierarchy.
 */
package com.ixbeto.teamstuff.profiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.ui.TRTextView;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeleteProfileDialog extends BaseDialogFragment {

    public static final Factory Companion = new Factory(null);
    /**
     * The listener lives only in this field and not in the fragment arguments. A dialog that the
     * system recreates through the default constructor comes back with this field null, and
     * confirm then only dismisses.
     */
    private ConfirmListener listener;
    /**
     * Maps view ids to the views found for them; it is created lazily on the first findCachedView
     * call.
     */
    private HashMap viewCache;

    public final ConfirmListener getListener() {
        return this.listener;
    }

    public final void setListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    @Override
    public CharSequence getTitle(TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        return translationManager.getString(R.string.delete_account, new Object[0]);
    }

    @Override
    public CharSequence getSubtitle(TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        // This dialog supplies no subtitle.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle, TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        // If there is no inflater, or inflation yields null, no buttons are wired and null is
        // returned.
        if (layoutInflater != null) {
            View inflate = layoutInflater.inflate(R.layout.dialog_delete_profile, viewGroup, false);
            if (inflate != null) {
                ((TRTextView) inflate.findViewById(R.id.confirmBtn)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The listener is read at click time, so a listener set later through
                            // setListener is the one that gets called.
                            ConfirmListener listener = DeleteProfileDialog.this.getListener();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                            // The dialog is dismissed after the callback whether or not a listener
                            // was set.
                            DeleteProfileDialog.this.dismiss();
                        }
                    });
                ((TRTextView) inflate.findViewById(R.id.dismissBtn)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            DeleteProfileDialog.this.dismiss();
                        }
                    });
                return inflate;
            }
        }
        return null;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * This is the shown way to build the dialog with a listener already attached; a null
         * listener is rejected by the parameter check.
         */
        public final DeleteProfileDialog newInstance(ConfirmListener confirmListener) {
            Intrinsics.checkParameterIsNotNull(confirmListener, "listener");
            DeleteProfileDialog dialog = new DeleteProfileDialog();
            dialog.setListener(confirmListener);
            return dialog;
        }
    }

    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // On a hit the stored view is returned. On a miss the method searches the fragment's root
        // view and stores the result. A null result is stored too, but because null reads as a
        // miss, that id is searched again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            // Before the view exists, or after it is destroyed, there is nothing to search, so
            // null is returned and nothing is cached.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after the view is destroyed stops cached entries from pointing into
        // the old hierarchy.
        clearViewCache();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
