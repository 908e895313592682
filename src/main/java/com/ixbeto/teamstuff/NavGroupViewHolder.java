/*
 * Drawer group row. The shared factory inflates the drawer_item layout, bind fills the icon, the
 * title and up to three optional action widgets, and bindNavOnClick makes a tap on the whole row
 * open an activity. The $default helpers let callers skip trailing optional arguments by passing a
 * bit mask that forces each matching parameter to null. A subclass such as DutiesNavGroup calls
 * bind and bindNavOnClick from its constructor once super has inflated the view.
 * setActionClickListener is separate and reacts only to taps on the action image.
 */
package com.ixbeto.teamstuff;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public class NavGroupViewHolder extends RecyclerView.ViewHolder {
    public static final NavGroupViewFactory factory = new NavGroupViewFactory(null);

    public NavGroupViewHolder(AppCompatActivity activityContext) {
        super(factory.inflateItemView((Context) activityContext));
    }

    /**
     * Bits 4, 8, 16, 32 and 64 of i3 force num through str to null, while i and i2 are always
     * passed as given. For example, mask 104 (64+32+8) nulls actionTextResId,
     * actionIconTextBgResId and actionIconText, and keeps num and num3. A non-null obj throws
     * before anything is bound.
     */
    public static void bind$default(NavGroupViewHolder receiver, int i, int i2, Integer num, Integer num2, Integer num3, Integer num4, String str, int i3, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bind");
        }
        receiver.bind(i, i2, (i3 & 4) != 0 ? (Integer) null : num, (i3 & 8) != 0 ? (Integer) null : num2, (i3 & 16) != 0 ? (Integer) null : num3, (i3 & 32) != 0 ? (Integer) null : num4, (i3 & 64) != 0 ? (String) null : str);
    }

    public final void bind(int iconResId, int labelResId, Integer actionResId, Integer actionTextResId, Integer actionTextBgResId, Integer actionIconTextBgResId, String actionIconText) {
        // i starts out as the visibility flag for the action image and is later reused to hold the
        // image's resource id.
        int i = 1;
        View view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        ((ImageView) view.findViewById(R.id.navGroupIcon)).setImageResource(iconResId);
        view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        ((TRTextView) view.findViewById(R.id.navGroupTitle)).setFormattedText(labelResId);
        // Sets the action text and its background.
        final class ActionTextSetter extends Lambda<Unit> implements Function2<Integer, Integer, Unit> {
            ActionTextSetter() {
                super(2);
            }

            @Override
            public Unit invoke(Integer textResId, Integer bgResId) {
                // Both values are unboxed here, so this setter must only receive a non-null text
                // id and a non-null background id. A null reaching intValue() throws
                // NullPointerException.
                invoke(textResId.intValue(), bgResId.intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(int textResId, int bgResId) {
                View view = NavGroupViewHolder.this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                ((TRTextView) view.findViewById(R.id.navGroupActionText)).setFormattedText(textResId);
                view = NavGroupViewHolder.this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                ((TRTextView) view.findViewById(R.id.navGroupActionText)).setBackgroundResource(bgResId);
            }
        }
        // This call sets only the text and background of the action text view. bind never changes
        // that view's visibility.
        TeamstuffUtilsKt.letPairValues(actionTextResId, actionTextBgResId, new ActionTextSetter());
        // Sets the font icon text and its background.
        final class ActionIconSetter extends Lambda<Unit> implements Function2<String, Integer, Unit> {
            ActionIconSetter() {
                super(2);
            }

            @Override
            public Unit invoke(String textRes, Integer bgResId) {
                // Only bgResId is unboxed here. textRes is checked for null in the int overload.
                invoke(textRes, bgResId.intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(String textRes, int bgResId) {
                Intrinsics.checkParameterIsNotNull(textRes, "textRes");
                View view = NavGroupViewHolder.this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                FontIconView iconView = (FontIconView) view.findViewById(R.id.navGroupActionFontIcon);
                Intrinsics.checkExpressionValueIsNotNull(iconView, "itemView.navGroupActionFontIcon");
                iconView.setText((CharSequence) textRes);
                view = NavGroupViewHolder.this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
                ((FontIconView) view.findViewById(R.id.navGroupActionFontIcon)).setBackgroundResource(bgResId);
            }
        }
        // The icon text is taken from the raw actionIconText string, not from a resource id as the
        // other action fields are.
        TeamstuffUtilsKt.letPairValues(actionIconText, actionIconTextBgResId, new ActionIconSetter());
        view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        View view2 = (FontIconView) view.findViewById(R.id.navGroupActionFontIcon);
        Intrinsics.checkExpressionValueIsNotNull(view2, "itemView.navGroupActionFontIcon");
        // Visibility depends on actionIconTextBgResId alone. A background passed without text
        // still shows the icon view, with no text set by this call.
        ViewExtensionsKt.setVisibleOrGone(view2, actionIconTextBgResId != null);
        view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        view2 = (ImageView) view.findViewById(R.id.navGroupActionImageIcon);
        Intrinsics.checkExpressionValueIsNotNull(view2, "itemView.navGroupActionImageIcon");
        if (actionResId == null) {
            i = 0;
        }
        // A hidden image keeps the drawable it already had. Only a non-null actionResId replaces
        // it below.
        ViewExtensionsKt.setVisibleOrGone(view2, i != 0);
        if (actionResId != null) {
            i = actionResId.intValue();
            view = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
            ((ImageView) view.findViewById(R.id.navGroupActionImageIcon)).setImageResource(i);
        }
    }

    /**
     * Bit 4 of i nulls the filter key, which is how DutiesNavGroup calls it with mask 4. A
     * non-null obj throws UnsupportedOperationException.
     */
    public static void bindNavOnClick$default(NavGroupViewHolder receiver, AppCompatActivity context, Class cls, String str, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bindNavOnClick");
        }
        receiver.bindNavOnClick(context, cls, (i & 4) != 0 ? (String) null : str);
    }

    public final void bindNavOnClick(AppCompatActivity context, Class<?> activity, String filterKey) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Each call replaces the row's earlier click listener, so only the most recent target
        // activity and filter key take effect.
        this.itemView.setOnClickListener(new NavClickListener(context, activity, filterKey));
    }

    /**
     * The listener is attached to the action image only. Taps elsewhere on the row still go to the
     * listener set by bindNavOnClick, and this listener is attached whether or not bind made the
     * image visible.
     */
    public final void setActionClickListener(View.OnClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        View view = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
        ((ImageView) view.findViewById(R.id.navGroupActionImageIcon)).setOnClickListener(listener);
    }

    public static final class NavGroupViewFactory {
        private NavGroupViewFactory() {
        }

        public NavGroupViewFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final View inflateItemView(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Like the subitem factory, this inflates the view unattached, here for the group row
            // layout.
            View inflate = LayoutInflater.from(context).inflate(R.layout.drawer_item, null, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(cont\u2026drawer_item, null, false)");
            return inflate;
        }
    }
}
