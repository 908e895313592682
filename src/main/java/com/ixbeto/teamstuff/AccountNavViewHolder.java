/*
 * Builds the account row of the navigation drawer. The nested factory inflates the view before the
 * constructor stores the activity, and bind shows the member's profile image plus a go-pro
 * container only for non-pro users. Tapping that container opens an upgrade dialog whose callback,
 * on the upgraded result, finishes the current activity and relaunches it from its own intent.
 */
package com.ixbeto.teamstuff;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AccountNavViewHolder extends RecyclerView.ViewHolder {
    private final AppCompatActivity activity;

    public final AppCompatActivity getActivity() {
        return activity;
    }

    public AccountNavViewHolder(AppCompatActivity activityContext) {
        // super() must run first, so the view comes from the static factory because the activity
        // field is not yet set.
        super(Companion.createView(activityContext));
        this.activity = activityContext;
    }

    public final void bind(Member member, boolean isPro) {
        Intrinsics.checkParameterIsNotNull(member, "member");

        ((ProfileDrawee) itemView.findViewById(R.id.accountProfileDrawee)).setImageItem(member);
        // The listener below is attached either way, but a GONE container takes no taps, so only
        // non-pro users can open the dialog.
        ViewExtensionsKt.setVisibleOrGone((LinearLayout) itemView.findViewById(R.id.goProContainer), !isPro);
        ((LinearLayout) itemView.findViewById(R.id.goProContainer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final TranslationManager lang = TranslationManager.getInstance(getActivity());
                // The dialog is shown under the ProDialogs class-name tag, which is the same tag
                // TeamstuffMenuActivity.startPlayerCardActivity looks up to avoid opening the
                // player card over it.
                ProDialogs.Companion.newInstance(
                        lang.getString(R.string.upgrade_to_pro_feature_text),
                        null, "Drawer - Account", new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer selectedOption) {
                        // Restart the activity after upgrading so the drawer reflects the new status
                        if (selectedOption == ProDialogs.Companion.getRESULT_UPGRADED()) {
                            // finish() only marks the activity to close, so the startActivity call
                            // after it still runs and launches a fresh copy with the same intent.
                            getActivity().finish();
                            getActivity().startActivity(getActivity().getIntent());
                        }
                        // The callback is a Kotlin Function1, so it must return the Unit singleton
                        // rather than null.
                        return Unit.INSTANCE;
                    }
                }).show(getActivity().getSupportFragmentManager(), TeamstuffUtilsKt.getClassName(ProDialogs.Companion));
            }
        });

    }

    /**
     * Stands in for a Kotlin companion object, and the factory's private constructor makes this
     * the single instance.
     */
    public static final AccountNavViewHolderFactory Companion = new AccountNavViewHolderFactory();

    public static final class AccountNavViewHolderFactory {
        private AccountNavViewHolderFactory() {
        }

        public final View createView(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // With a null parent and attach set to false, the inflated root gets no layout params
            // from its XML and is returned unattached for the RecyclerView to place.
            return LayoutInflater.from(context).inflate(R.layout.item_nav_account, null, false);
        }
    }
}
