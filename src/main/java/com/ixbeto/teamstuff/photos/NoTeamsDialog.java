package com.ixbeto.teamstuff.photos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.Lazy;
import c.LazyKt;
import c.f.a.Function0;
import c.f.b.DefaultConstructorMarker;
import c.f.b.Intrinsics;
import c.f.b.Lambda;
import c.f.b.PropertyReference1Impl;
import c.f.b.Reflection;
import c.i.KProperty;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.ui.TRTextView;

import java.util.HashMap;

/**
 * Dialog shown when there are no teams. Both the close button and dismissal report to the hosting
 * activity through NoTeamsListener.
 */
public final class NoTeamsDialog extends BaseDialogFragment {
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.a(NoTeamsDialog.class), "listener", "getListener()Lcom/ixbeto/teamstuff/photos/NoTeamsDialog$NoTeamsListener;"))};
    public static final Companion Companion = new Companion(null);
    private final Lazy listener;
    private HashMap viewCache;

    /**
     * onClose can run more than once for one dialog. The close button calls it without dismissing,
     * and onDismiss calls it again later.
     */
    public interface NoTeamsListener {
        void onClose();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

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

            /**
             * Returns null when there is no activity yet or it does not implement NoTeamsListener.
             * Every caller checks for null.
             */
            public final NoTeamsListener resolveListener() {
                FragmentActivity fragmentActivity = NoTeamsDialog.this.getActivity();
                if (!(fragmentActivity instanceof NoTeamsListener)) {
                    fragmentActivity = null;
                }
                return (NoTeamsListener) fragmentActivity;
            }

            ListenerResolver() {
                super(0);
            }
        }
        this.listener = LazyKt.lazy((Function0) new ListenerResolver());
    }

    @Override
    public CharSequence getMessage(TranslationManager translationManager) {
        Intrinsics.b(translationManager, "lang");
        return (CharSequence) translationManager.getString(R.string.no_teams, new Object[0]);
    }

    @Override
    public CharSequence getSecondaryMessage(TranslationManager translationManager) {
        Intrinsics.b(translationManager, "lang");
        // This dialog has no secondary message.
        return null;
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle, TranslationManager translationManager) {
        Intrinsics.b(translationManager, "lang");
        View view = null;
        // With no inflater the view stays null and createView returns null.
        if (layoutInflater != null) {
            // Passing false keeps the inflated view out of viewGroup, which only supplies layout
            // params.
            view = layoutInflater.inflate(R.layout.dialog_no_teams, viewGroup, false);
        }
        if (view != null) {
            TRTextView tRTextView = (TRTextView) view.findViewById(R.id.closeBtn);
            if (tRTextView != null) {
                // The close button only notifies the listener. Closing the dialog is left to the
                // listener.
                tRTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        NoTeamsListener listener = NoTeamsDialog.this.getListener2();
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
        NoTeamsListener listener = getListener2();
        if (listener != null) {
            listener.onClose();
        }
        // The listener is notified before the base class finishes dismissing.
        super.onDismiss(dialogInterface);
    }

    // Looks up views by id, caching them until the view is destroyed
    @Override
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A null entry, such as an id the layout lacks, is looked up again on every call rather
        // than served from the cache.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                // With no view, before creation or after destruction, null is returned and nothing
                // is cached.
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final NoTeamsListener getListener2() {
        Lazy lazy = this.listener;
        KProperty kProperty = delegatedProperties[0];
        return (NoTeamsListener) lazy.a();
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after destruction keeps views from the old hierarchy from being returned once
        // the view is recreated.
        clearViewCache();
    }
}
