/*
 * Builds every titled dialog the same way. onCreateDialog removes the window's own title.
 * onCreateView inflates the shared frame, binds the title and subtitle from the subclass, wires
 * the close button and asks the subclass's four-argument onCreateView for the content. A single
 * TranslationManager lookup is passed to every hook during one build.
 */
package com.ixbeto.teamstuff.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

/**
 * Titled dialog: a header with title, optional subtitle and a close button, above the content
 * view that the subclass builds. Subclasses give the title, the subtitle and the content; the
 * view cache members are there for the lookups subclasses keep.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract CharSequence getTitle(TranslationManager lang);

    /**
     * Shown under the title; null hides it.
     */
    public CharSequence getSubtitle(TranslationManager lang) {
        return null;
    }

    /**
     * The dialog's content, placed below the header. The container only supplies layout params.
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TranslationManager lang);

    public boolean shouldShowHeader() {
        return true;
    }

    public TranslationManager getLang() {
        // Fetched again on each call rather than stored.
        return TranslationManager.getInstance(getContext());
    }

    /**
     * Looks the id up in the current view; null while there is no view.
     */
    public View findCachedView(int id) {
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    public void clearViewCache() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The frame draws its own header, so the platform title bar is removed; the feature has to
        // be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TranslationManager lang = getLang();
        View root = inflater.inflate(R.layout.dialog_base, container, false);
        // A hidden header still gets its title and subtitle bound below.
        root.findViewById(R.id.baseDialogHeader).setVisibility(shouldShowHeader() ? View.VISIBLE : View.GONE);
        ((TextView) root.findViewById(R.id.baseDialogTitle)).setText(getTitle(lang));
        CharSequence subtitle = getSubtitle(lang);
        TextView subtitleView = (TextView) root.findViewById(R.id.baseDialogSubtitle);
        subtitleView.setText(subtitle);
        // E.g. the default null subtitle leaves the subtitle view GONE.
        subtitleView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.baseDialogClose).setOnClickListener(new BaseDismissClickListener(this));
        ViewGroup content = (ViewGroup) root.findViewById(R.id.baseDialogContent);
        // The container is the content frame, so the subclass can inflate against it for layout
        // params.
        View contentView = onCreateView(inflater, content, savedInstanceState, lang);
        // A subclass that inflated into the container has already attached its view.
        if (contentView != null && contentView.getParent() == null) {
            content.addView(contentView);
        }
        return root;
    }
}
