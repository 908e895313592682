/*
 * Confirmation dialog for deleting photos. The factory stores the item count in the fragment
 * arguments and keeps the listener in a field. The title and the confirm button both show that
 * count, and the confirm button calls the listener before it dismisses the dialog. The count is
 * read from the arguments lazily on first use and is then kept. Views looked up by id are cached
 * in a map that is emptied when the view is destroyed.
 */
package com.ixbeto.teamstuff.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.ui.TRTextView;

import java.util.HashMap;

public final class DeletePhotosDialog extends BaseDialogFragment {
    /**
     * Property metadata for the lazily held numItems; getNumItems reads entry 0.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DeletePhotosDialog.class), "numItems", "getNumItems()I"))};
    public static final Companion Companion = new Companion(null);
    private static String numItemsKey = "EXTRA_NUM_ITEMS";
    private DeleteListener listener;
    /**
     * Resolved once, on the first getNumItems call. The arguments must be set by then, and
     * newInstance sets them before it returns.
     */
    private final Lazy numItems = LazyKt.lazy(new NumItemsResolver());
    private HashMap viewCache;

    public interface DeleteListener {
        void onConfirm();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getNumItemsKey() {
            return DeletePhotosDialog.getNumItemsExtraKey();
        }

        /**
         * The count goes into the arguments bundle, but the listener goes only into a field.
         * Because of this, getListener can return null, and the confirm handler checks for that.
         */
        public final DeletePhotosDialog newInstance(int i, DeleteListener deleteListener) {
            Intrinsics.checkParameterIsNotNull(deleteListener, "listener");
            DeletePhotosDialog deletePhotosDialog = new DeletePhotosDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(DeletePhotosDialog.Companion.getNumItemsKey(), i);
            deletePhotosDialog.setArguments(bundle);
            deletePhotosDialog.setListener(deleteListener);
            return deletePhotosDialog;
        }
    }

    // Reads the item count from the fragment arguments
    final class NumItemsResolver extends Lambda implements Function0 {
        NumItemsResolver() {
            super(0);
        }

        @Override
        public Object invoke() {
            return resolveNumItems();
        }

        public final int resolveNumItems() {
            // If the key is absent, getInt returns 0.
            return DeletePhotosDialog.this.getArguments().getInt(DeletePhotosDialog.Companion.getNumItemsKey());
        }
    }

    public static final String getNumItemsExtraKey() {
        return numItemsKey;
    }

    public final void setListener(DeleteListener deleteListener) {
        this.listener = deleteListener;
    }

    public final DeleteListener getListener() {
        return this.listener;
    }

    @Override
    public CharSequence getTitle(TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        // For example, a count of 1 is passed as the single format argument of delete_n_items.
        return translationManager.getString(R.string.delete_n_items, new Object[]{Integer.valueOf(getNumItems())});
    }

    @Override
    public CharSequence getSubtitle(TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle, TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        if (layoutInflater == null) {
            return null;
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_delete_photos, viewGroup, false);
        if (inflate != null) {
            ((TRTextView) inflate.findViewById(R.id.confirmBtn)).setFormattedText(R.string.delete_n_items, getNumItems());
            ((TRTextView) inflate.findViewById(R.id.confirmBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The listener runs before dismiss, so onConfirm fires while the dialog is
                    // still attached.
                    DeleteListener listener = DeletePhotosDialog.this.getListener();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    DeletePhotosDialog.this.dismiss();
                }
            });
            ((TRTextView) inflate.findViewById(R.id.dismissBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Dismissing through this button never calls the listener.
                    DeletePhotosDialog.this.dismiss();
                }
            });
        }
        return inflate;
    }

    /**
     * The first call runs NumItemsResolver; later calls return the stored value.
     */
    public final int getNumItems() {
        Lazy lazy = this.numItems;
        KProperty kProperty = delegatedProperties[0];
        return ((Number) lazy.getValue()).intValue();
    }

    // Looks up views by id, caching them until the view is destroyed
    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cache miss, or a cached null, falls through to a fresh findViewById on the root view.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            // When there is no root view yet, nothing is cached and null is returned.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            // A null result is stored too, but a null entry counts as a miss, so it is looked up
            // again next time.
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        // Does nothing if no lookup has created the map yet.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops the views of the destroyed hierarchy, so the next view is
        // searched afresh.
        clearViewCache();
    }
}
