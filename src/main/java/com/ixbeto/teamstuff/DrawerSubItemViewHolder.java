/*
 * Inflates and binds one drawer sub-item row: a title, an optional icon, an optional styled action
 * text, an optional action icon, and a click that navigates to an activity class through
 * DrawerSubItemClickListener. bindNavItem hides the action text first and shows it again only when
 * letPairValues runs the styling callback with both values. setClickIntent then attaches the
 * navigation listener.
 */
package com.ixbeto.teamstuff;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class DrawerSubItemViewHolder extends RecyclerView.ViewHolder {

    public DrawerSubItemViewHolder(AppCompatActivity activityContext) {
        super(Companion.createView(activityContext));
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        ((TRTextView) itemView.findViewById(R.id.navChildTitle)).setText(title);
    }

    /**
     * The text resource goes to the title. The action text shows only when both style and
     * background are non-null: it then takes the actionTextSTyle resource and that background.
     */
    public final void bindNavItem(Integer iconId, int text, Integer actionIconId, Integer actionTextSTyle,
                                  Integer actionTextBackground) {
        // Hiding first means a recycled holder doesn't keep an action text shown by an earlier
        // bind; only applyStyle makes it visible again.
        itemView.findViewById(R.id.navChildActionText).setVisibility(View.GONE);
        ((TRTextView) itemView.findViewById(R.id.navChildTitle)).setFormattedText(text);

        // A null iconId leaves whatever image the view already had.
        if (iconId != null) {
            ((ImageView) itemView.findViewById(R.id.navChildIcon)).setImageResource(iconId);
        }

        // Only styled when both the style and the background are given
        TeamstuffUtilsKt.letPairValues(actionTextSTyle, actionTextBackground, new Function2() {
            @Override
            public Object invoke(Object o, Object o1) {
                // The pair arrives as untyped Objects, so each value is unboxed through Number to
                // an int resource id.
                applyStyle(((Number)o).intValue(), ((Number)o1).intValue());
                return Unit.INSTANCE;
            }

            // The style value goes to setFormattedText as the text resource of the action text,
            // and the background value becomes its background drawable.
            public final void applyStyle(int style, int background) {
                ((TRTextView) itemView.findViewById(R.id.navChildActionText)).setFormattedText(style);
                itemView.findViewById(R.id.navChildActionText).setVisibility(View.VISIBLE);

                ((TRTextView) itemView.findViewById(R.id.navChildActionText))
                        .setBackgroundResource(background);
            }
        });

        // As with the main icon, a null id leaves the current action icon unchanged.
        if (actionIconId != null) {
            ((ImageView) itemView.findViewById(R.id.navChildActionIcon)).setImageResource(actionIconId);
        }
    }

    public final void setClickIntent(AppCompatActivity context, Class<?>activity, String title) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Each call creates a new listener that replaces any listener set on the row before.
        itemView.setOnClickListener(new DrawerSubItemClickListener(context, activity, title));
    }

    public static final DrawerSubItemViewHolderFactory Companion = new DrawerSubItemViewHolderFactory();

    public static final class DrawerSubItemViewHolderFactory {
        private DrawerSubItemViewHolderFactory() {

        }

        public final View createView(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // The row is inflated without a parent, so the RecyclerView supplies its layout params
            // when it attaches the row.
            return LayoutInflater.from(context).inflate(R.layout.drawer_subitem, null, false);
        }
    }
}
