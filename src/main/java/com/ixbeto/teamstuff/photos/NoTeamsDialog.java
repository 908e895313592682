/*
 * Dialog telling the user there are no teams, with a close button. Its listener is the hosting
 * activity when that activity implements NoTeamsListener. The listener is found lazily on the
 * first getListener call and then kept. Both the close button and any dismissal call onClose, but
 * the button itself does not dismiss the dialog. Views looked up by id are cached until the view
 * is destroyed.
 */
package com.ixbeto.teamstuff.photos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public final class NoTeamsDialog extends BaseDialogFragment {
    /**
     * Property metadata for the lazily held listener; getListener reads entry 0.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NoTeamsDialog.class), "listener", "getListener()Lcom/ixbeto/teamstuff/photos/NoTeamsDialog$NoTeamsListener;"))};
    public static final Factory Companion = new Factory(null);
    private final Lazy listener;
    private HashMap viewCache;

    public interface NoTeamsListener {
        void onClose();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * No arguments or listener are set here; the listener comes from the activity.
         */
        public final NoTeamsDialog newInstance() {
            return new NoTeamsDialog();
        }
    }

    public NoTeamsDialog() {
        // The listener is the hosting activity, if it implements NoTeamsListener
        final class ListenerResolver extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return resolveListener();
            }

            public final NoTeamsListener resolveListener() {
                // getActivity is read only on first use. So a getListener call made before the
                // dialog is attached keeps null for the whole life of the dialog.
                FragmentActivity fragmentActivity = NoTeamsDialog.this.getActivity();
                // An activity that does not implement the interface yields null rather than a cast
                // error.
                if (!(fragmentActivity instanceof NoTeamsListener)) {
                    fragmentActivity = null;
                }
                return (NoTeamsListener) fragmentActivity;
            }

            ListenerResolver() {
                super(0);
            }
        }
        this.listener = LazyKt.lazy(new ListenerResolver());
    }

    @Override
    public CharSequence getTitle(TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        return translationManager.getString(R.string.no_teams, new Object[0]);
    }

    @Override
    public CharSequence getSubtitle(TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle, TranslationManager translationManager) {
        Intrinsics.checkParameterIsNotNull(translationManager, "lang");
        View view = null;
        // Without an inflater no view is made, and null is returned.
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.dialog_no_teams, viewGroup, false);
        }
        if (view != null) {
            TRTextView tRTextView = (TRTextView) view.findViewById(R.id.closeBtn);
            // If the layout has no closeBtn, no handler is set.
            if (tRTextView != null) {
                tRTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        // This reports onClose but leaves the dialog open. A later dismissal calls
                        // onClose again through onDismiss.
                        NoTeamsListener listener = NoTeamsDialog.this.getListener();
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal, including back press or an outside touch. So onClose can arrive
        // after the close button has already reported it.
        NoTeamsListener listener = getListener();
        if (listener != null) {
            listener.onClose();
        }
        // The listener is told before the base dismissal handling runs.
        super.onDismiss(dialogInterface);
    }

    // Looks up views by id, caching them until the view is destroyed
    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cache miss, or a cached null, triggers a fresh findViewById.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            // If there is no root view yet, null is returned without caching.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * The first call runs ListenerResolver; later calls reuse its result, even when it is null.
     */
    public final NoTeamsListener getListener() {
        Lazy lazy = this.listener;
        KProperty kProperty = delegatedProperties[0];
        return (NoTeamsListener) lazy.getValue();
    }

    @Override
    public void clearViewCache() {
        // There is nothing to clear if no lookup has created the map.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base teardown, so no view from the destroyed hierarchy is returned
        // later.
        clearViewCache();
    }
}
