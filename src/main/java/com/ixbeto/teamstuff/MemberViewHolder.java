/*
 * Builds one drawer row for a team member: it inflates drawer_subitem, shows the member's nickname
 * and wires two tap targets that both open ProfileActivity for the member's id. All binding
 * happens once in the constructor, so each holder stays tied to a single Member.
 */
package com.ixbeto.teamstuff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.profiles.ProfileActivity;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class MemberViewHolder extends RecyclerView.ViewHolder {
    
    private final AppCompatActivity activity;
    private final Member member;

    public MemberViewHolder(AppCompatActivity activityContext, Member member) {
        // super must run first, so the view comes from the static factory, which is set up when
        // the class loads, before any instance exists.
        super(factory.inflateView((Context) activityContext));


        this.activity = activityContext;
        this.member = member;


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityNavigator.navigateTo((Activity) getActivity(), ProfileActivity.class, getMember().id);
            }
        });
        
        TRTextView childTitle = (TRTextView) itemView.findViewById(R.id.navChildTitle);
        childTitle.setText((CharSequence)this.member.nickname);
        View incompleteDataAlert = (View) itemView.findViewById(R.id.navChildActionIcon);
        // The photo alert icon is visible only when the member lacks a large photo; otherwise it
        // is gone and cannot be tapped.
        ViewExtensionsKt.setVisibleOrGone(incompleteDataAlert, !this.member.hasLargePhoto());
        ((ImageView) itemView.findViewById(R.id.navChildActionIcon)).setImageResource(R.drawable.ic_action_photo_alert);

        ((ImageView) itemView.findViewById(R.id.navChildActionIcon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Tapping the alert opens the profile with the take-photo action and the member id
                // as EXTRA_ID, while a tap on the row opens it without an action.
                Intent intent = new Intent((Context) getActivity(), ProfileActivity.class);
                intent.setAction(ProfileActivity.Companion.getTakePhotoAction());
                ActivityNavigator.startActivity((Activity) getActivity(), intent.putExtra(ActivityNavigator.EXTRA_ID, getMember().id));
            }
        });
    }

    /**
     * Inflates with no parent, so the row's root layout params are left to the RecyclerView.
     */
    public static final class Factory {
        
        private Factory() {
            
        }

        public final View inflateView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.drawer_subitem, null, false);
            return view;
        }
    }

    public static final Factory factory = new Factory();
    
    public final AppCompatActivity getActivity() {
        return activity;
    }

    public final Member getMember() {
        return member;
    }

}
