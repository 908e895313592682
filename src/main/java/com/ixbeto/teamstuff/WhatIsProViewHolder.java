/*
 * Drawer row promoting the pro offering: the row is hidden for pro users, and otherwise a tap
 * opens WhatIsProActivity.
 */
package com.ixbeto.teamstuff;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ixbeto.teamstuff.pro.WhatIsProActivity;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

public final class WhatIsProViewHolder extends RecyclerView.ViewHolder {
    
    private final AppCompatActivity activity;
    private final boolean isPro;

    public WhatIsProViewHolder(AppCompatActivity activityContext, boolean isPro) {
        // The view comes from the static factory because super has to run before fields can be
        // set.
        super(factory.inflateView((Context) activityContext));

        this.activity = activityContext;
        this.isPro = isPro;

        // The whole item view is gone when isPro is true, so pro users neither see nor tap it.
        ViewExtensionsKt.setVisibleOrGone(itemView, !this.isPro);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ActivityNavigator.navigateTo((Activity) getActivity(), WhatIsProActivity.class);
            }
        });
    }

    public static final class Factory {
        
        private Factory() {
        }

        public final View inflateView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_nav_what_is_pro, null, false);
            return view;
        }
    }

    public static final Factory factory = new Factory();

    public final AppCompatActivity getActivity() {
        return activity;
    }
}
