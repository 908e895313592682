/*
 * Builds the drawer row that logs the user out. The shared factory inflates the subitem layout,
 * and the constructor fills the title with the translated logout word followed by the account
 * holder's name. It also sets the login icon and sends a tap on the row to the hosting activity's
 * logout handler.
 */
package com.ixbeto.teamstuff;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixbeto.teamstuff.ui.TRTextView;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class LogoutNavItem extends RecyclerView.ViewHolder {
    public static final LogoutViewFactory factory = new LogoutViewFactory(null);
    @NotNull
    private final AppCompatActivity activity;
    private final String holderName;

    @NotNull
    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    public LogoutNavItem(@NotNull AppCompatActivity activityContext, @NotNull String accountHolderName) {
        // The row view has to exist before the constructor can use itemView, so it is inflated
        // inside the super call, before activity and holderName are assigned.
        super(factory.inflateSubitemView((Context) activityContext));
        this.activity = activityContext;
        this.holderName = accountHolderName;
        View view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        TRTextView trTextView = (TRTextView) view.findViewById(R.id.navChildTitle);
        Intrinsics.checkExpressionValueIsNotNull(trTextView, "itemView.navChildTitle");
        Object[] objArr = new Object[2];
        view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        TRTextView trTextView2 = (TRTextView) view.findViewById(R.id.navChildTitle);
        Intrinsics.checkExpressionValueIsNotNull(trTextView2, "itemView.navChildTitle");
        // The logout word comes from the title view's own getLang() translator, so the label
        // follows whatever translation that view uses. For logout text L and holder name N the
        // title reads "L N".
        objArr[0] = trTextView2.getLang().getString(R.string.logout, new Object[0]);
        objArr[1] = this.holderName;
        // Arrays.copyOf passes a copy of the two values to String.format, filling its two %s slots
        // in order.
        String format = String.format("%s %s", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        trTextView.setText((CharSequence) format);
        view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        ((ImageView) view.findViewById(R.id.navChildIcon)).setImageResource(R.drawable.ic_nav_login);
        // The activity is cast to DrawerActivity only when the row is tapped. A host that is not a
        // DrawerActivity still builds the row, but throws ClassCastException on the first click.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Every drawer screen is a DrawerActivity: its logout also unregisters the push token.
                ((DrawerActivity) LogoutNavItem.this.getActivity()).logoutMenuItemClicked(view);
            }
        });
    }

    public static final class LogoutViewFactory {
        private LogoutViewFactory() {
        }

        public LogoutViewFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @NotNull
        public final View inflateSubitemView(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // With a null parent and attachToRoot false, the inflated view is returned unattached
            // and the RecyclerView adds it later. The root element's layout_ attributes then have
            // no parent to apply to.
            View inflate = LayoutInflater.from(context).inflate(R.layout.drawer_subitem, null, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(cont…wer_subitem, null, false)");
            return inflate;
        }
    }

}
