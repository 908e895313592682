/*
 * Drawer footer row that shows the app version. When the app is not up to date it also shows a
 * description and an upgrade button that opens the store link. All values are bound once in the
 * constructor from its arguments.
 */
package com.ixbeto.teamstuff;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.util.Arrays;

public final class VersionViewHolder extends RecyclerView.ViewHolder {
    
    private final AppCompatActivity activity;
    private final String appVersion;
    private final boolean upToDate;
    private final String versionDescription;

    public VersionViewHolder(AppCompatActivity activityContext, String appVersion, boolean upToDate, String versionDescription) {
        super(factory.inflateView((Context) activityContext));
        
        
        this.activity = activityContext;
        this.appVersion = appVersion;
        this.upToDate = upToDate;
        this.versionDescription = versionDescription;

        TRTextView navVersionTitleText = (TRTextView) itemView.findViewById(R.id.navVersionTitleText);
        // The label comes from the text view's own translation manager; with label L and
        // appVersion 2.3, the "%s %s" format below yields "L 2.3".
        Object[] formatArgs = new Object[]{((TRTextView) itemView.findViewById(R.id.navVersionTitleText)).getLang().getString(R.string.version), this.appVersion};
        // Arrays.copyOf passes a copy of the two-element array as the varargs.
        String formatted = String.format("%s %s", Arrays.copyOf(formatArgs, formatArgs.length));
        navVersionTitleText.setText((CharSequence) formatted);
        TRTextView navVersionDesc = (TRTextView) itemView.findViewById(R.id.navVersionDescText);
        navVersionDesc.setText((CharSequence) this.versionDescription);

        TRTextView navVersionDescView = (TRTextView) itemView.findViewById(R.id.navVersionDescText);
        // Description and upgrade button follow one rule: shown when upToDate is false, gone when
        // it is true.
        ViewExtensionsKt.setVisibleOrGone((View) navVersionDescView, !this.upToDate);
        TRTextView navVersionUpgrade = (TRTextView) itemView.findViewById(R.id.navVersionUpgradeButton);
        ViewExtensionsKt.setVisibleOrGone((View) navVersionUpgrade, !this.upToDate);

        TRTextView navVersionUpgradeButton = (TRTextView) itemView.findViewById(R.id.navVersionUpgradeButton);
        navVersionUpgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Opens the store listing through ActivityNavigator, using the holder's activity
                // as context.
                ActivityNavigator.openStoreLink((Context) getActivity());
            }
        });
    }

    public static final class Factory {
        
        private Factory() {
        }
        
        /**
         * Inflates drawer_version_item with no parent; used from the constructor's super call,
         * before any field is set.
         */
        public final View inflateView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.drawer_version_item, null, false);
            return view;
        }
    }

    public static final Factory factory = new Factory();

    public final AppCompatActivity getActivity() {
        return activity;
    }
}
