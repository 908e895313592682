/*
 * Backs a RecyclerView that lists members as round profile images and marks the member whose id
 * equals selectedMemberId with a visible notch and a coloured border. Each row is inflated from
 * the picker item layout and bound by position, and tapping a row reports the member at that
 * position to the MemberPickListener. setSelectedMemberId only changes the stored id; rows that
 * are already bound keep their look until they are bound again.
 */
package com.ixbeto.teamstuff.profiles;

import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MemberPickerAdapter extends RecyclerView.Adapter {
    private final MemberPickListener listener;
    private final List<Member> members;
    /**
     * Compared with each member's id during binding; it is never null, because both the
     * constructor and the setter check it.
     */
    private String selectedMemberId;

    public final List<Member> getMembers() {
        return this.members;
    }

    public final void setSelectedMemberId(String selectedMemberId) {
        Intrinsics.checkParameterIsNotNull(selectedMemberId, "<set-?>");
        this.selectedMemberId = selectedMemberId;
    }

    public final MemberPickListener getListener() {
        return this.listener;
    }

    @Override
    public int getItemCount() {
        return this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast relies on every holder having come from createItemViewHolder.
        bindItemViewHolder((MemberViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public MemberPickerAdapter(List<? extends Member> members, String selectedMemberId, MemberPickListener listener) {
        super();
        Intrinsics.checkParameterIsNotNull(members, "members");
        Intrinsics.checkParameterIsNotNull(selectedMemberId, "selectedMemberId");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // The list is kept as passed, not copied, so later changes to it show up through
        // getMembers and getItemCount.
        this.members = (List<Member>) members;
        this.selectedMemberId = selectedMemberId;
        this.listener = listener;
    }

    public MemberViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent no view is inflated, and the holder is constructed with null.
        View inflateView = viewGroup != null ? ViewExtensionsKt.inflateView(viewGroup, R.layout.item_profile_member_picker_item, false) : null;
        return new MemberViewHolder(inflateView);
    }

    public void bindItemViewHolder(final MemberViewHolder memberViewHolder, final int i) {
        // Selection is decided by a null-safe id comparison. For example, with member ids a and b
        // and selectedMemberId b, only position 1 is marked.
        boolean selected = Intrinsics.areEqual((Object) ((Member) this.members.get(i)).id, (Object) this.selectedMemberId);
        if (memberViewHolder != null) {
            memberViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The index is captured at bind time but the list is read at click time, so
                    // the callback gets whichever member sits at that index when the tap happens.
                    MemberPickerAdapter.this.getListener().onMemberPicked((Member) MemberPickerAdapter.this.getMembers().get(i));
                }
            });
            View view = memberViewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
            AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.notch);
            Intrinsics.checkExpressionValueIsNotNull(appCompatImageView, "holder.itemView.notch");
            ViewExtensionsKt.setVisibleOrGone(appCompatImageView, selected);
            view = memberViewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
            // A fresh hierarchy is built on every bind, so the border always reflects the
            // selectedMemberId that was current when the row was last bound.
            com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder = com.facebook.drawee.generic.GenericDraweeHierarchyBuilder.newInstance(view.getResources());
            view = memberViewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
            // The transparent colour resource serves as the placeholder drawable.
            com.facebook.drawee.generic.GenericDraweeHierarchyBuilder transparentBuilder = hierarchyBuilder.setPlaceholderImage(view.getResources().getDrawable(R.color.transparent));
            com.facebook.drawee.generic.RoundingParams roundingParams = com.facebook.drawee.generic.RoundingParams.asCircle();
            view = memberViewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
            Resources resources = view.getResources();
            // Unselected rows get a border of the same 1.5dp width that is only transparent, so
            // both states use the same border width.
            int borderColor = selected ? R.color.text_blue_on_black : R.color.transparent;
            roundingParams.setBorder(resources.getColor(borderColor), ViewExtensionsKt.dpToPxFloat(1.5f));
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = transparentBuilder.setRoundingParams(roundingParams).build();
            view = memberViewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
            SimpleDraweeView draweeView = ((ProfileDrawee) view.findViewById(R.id.draweeView)).getDraweeView();
            // The hierarchy is applied only when ProfileDrawee exposes an inner drawee view, but
            // the image item is set on the ProfileDrawee either way.
            if (draweeView != null) {
                draweeView.setHierarchy(hierarchy);
            }
            view = memberViewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
            ((ProfileDrawee) view.findViewById(R.id.draweeView)).setImageItem(this.members.get(i));
        }
    }
}
