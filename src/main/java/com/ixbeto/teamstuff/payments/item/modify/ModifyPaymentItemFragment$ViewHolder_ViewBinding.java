/*
 * Binds a view holder to the widgets of a payment-item layout and later releases them. The
 * constructor takes a root view, looks up each widget by its resource id and stores it, cast to
 * the field's declared type, in the matching holder field. `unbind` nulls those same fields and
 * the kept holder reference. The constructor must run first, and `unbind` may run only once
 * afterward.
 */
package com.ixbeto.teamstuff.payments.item.modify;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.LinearListView;
import com.ixbeto.teamstuff.ui.TREditText;
import com.ixbeto.teamstuff.ui.TRTextView;

public final class ModifyPaymentItemFragment$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until `unbind`; null marks that bindings were already cleared.
     */
    private ModifyPaymentItemFragment.ViewHolder holder;

    /**
     * Each lookup searches the subtree under `source`. A missing id or a wrong widget type raises
     * an exception whose message carries the quoted field description, so the first absent view
     * stops binding.
     */
    public ModifyPaymentItemFragment$ViewHolder_ViewBinding(ModifyPaymentItemFragment.ViewHolder viewHolder, View source) {
        // Stored before the lookups, so `unbind` works on this same holder once construction
        // completes.
        this.holder = viewHolder;
        // The class argument must match the widget the layout declares for that id; here that is
        // the custom `TRTextView` subclass, not a plain `TextView`.
        viewHolder.teamGroupHeading = Utils.findRequiredViewAsType(source, R.id.team_picker_heading, "field 'teamGroupHeading'", TRTextView.class);
        viewHolder.teamLabel = Utils.findRequiredViewAsType(source, R.id.team_picker_text, "field 'teamLabel'", TextView.class);
        viewHolder.teamList = Utils.findRequiredViewAsType(source, R.id.team_list, "field 'teamList'", ListView.class);
        // The `ViewSwitcher` holds the team picker's alternative child views; only the container
        // is bound here, not its children.
        viewHolder.teamSwitcher = Utils.findRequiredViewAsType(source, R.id.team_switcher, "field 'teamSwitcher'", ViewSwitcher.class);
        viewHolder.itemInfoGroup = Utils.findRequiredViewAsType(source, R.id.payment_item_name_group, "field 'itemInfoGroup'", ViewGroup.class);
        viewHolder.itemNameTitle = Utils.findRequiredViewAsType(source, R.id.payment_item_name_title, "field 'itemNameTitle'", TextView.class);
        // Name and description inputs are the custom `TREditText`, unlike the assign-value input
        // below, which binds as a plain `EditText`.
        viewHolder.itemNameInput = Utils.findRequiredViewAsType(source, R.id.payment_item_name_input, "field 'itemNameInput'", TREditText.class);
        viewHolder.itemDescTitle = Utils.findRequiredViewAsType(source, R.id.payment_item_desc_title, "field 'itemDescTitle'", TextView.class);
        viewHolder.itemDescInput = Utils.findRequiredViewAsType(source, R.id.payment_item_desc_input, "field 'itemDescInput'", TREditText.class);
        viewHolder.itemTimeTitle = Utils.findRequiredViewAsType(source, R.id.payment_date_title, "field 'itemTimeTitle'", TextView.class);
        viewHolder.itemTimeInput = Utils.findRequiredViewAsType(source, R.id.payment_date_input, "field 'itemTimeInput'", TRTextView.class);
        viewHolder.itemPayeeGroup = Utils.findRequiredViewAsType(source, R.id.payment_payee_group, "field 'itemPayeeGroup'", ViewGroup.class);
        viewHolder.itemPayeeName = Utils.findRequiredViewAsType(source, R.id.payment_payee_name, "field 'itemPayeeName'", TextView.class);
        viewHolder.itemPayeeDesc = Utils.findRequiredViewAsType(source, R.id.payment_payee_desc, "field 'itemPayeeDesc'", TRTextView.class);
        viewHolder.payeeList = Utils.findRequiredViewAsType(source, R.id.payment_payee_list, "field 'payeeList'", ListView.class);
        // Bound as an `ImageView`, so the layout must declare an image widget under this id.
        viewHolder.itemPayeeStripeConnect = Utils.findRequiredViewAsType(source, R.id.stripe_connect, "field 'itemPayeeStripeConnect'", ImageView.class);
        viewHolder.paymentGroup = Utils.findRequiredViewAsType(source, R.id.payment_group, "field 'paymentGroup'", ViewGroup.class);
        // The member list is the custom `LinearListView`; its header, footer and empty view are
        // bound separately just below.
        viewHolder.memberPaymentItemList = Utils.findRequiredViewAsType(source, R.id.member_list, "field 'memberPaymentItemList'", LinearListView.class);
        viewHolder.memberPaymentItemListHeader = Utils.findRequiredViewAsType(source, R.id.payment_list_header, "field 'memberPaymentItemListHeader'", ViewGroup.class);
        viewHolder.emptyView = Utils.findRequiredViewAsType(source, R.id.members_empty, "field 'emptyView'", TRTextView.class);
        viewHolder.memberPaymentItemListFooter = Utils.findRequiredViewAsType(source, R.id.payment_list_footer, "field 'memberPaymentItemListFooter'", ViewGroup.class);
        viewHolder.outstandingTotal = Utils.findRequiredViewAsType(source, R.id.payment_list_total_outstanding, "field 'outstandingTotal'", TextView.class);
        viewHolder.paidTotal = Utils.findRequiredViewAsType(source, R.id.payment_list_total_paid, "field 'paidTotal'", TextView.class);
        viewHolder.newPaymentInputGroup = Utils.findRequiredViewAsType(source, R.id.payment_new_input_group, "field 'newPaymentInputGroup'", ViewGroup.class);
        viewHolder.paymentAssignTitle = Utils.findRequiredViewAsType(source, R.id.payment_assign_title, "field 'paymentAssignTitle'", TRTextView.class);
        viewHolder.paymentAssignCurrency = Utils.findRequiredViewAsType(source, R.id.payment_assign_currency, "field 'paymentAssignCurrency'", TextView.class);
        viewHolder.paymentAssignValueInput = Utils.findRequiredViewAsType(source, R.id.payment_assign_input, "field 'paymentAssignValueInput'", EditText.class);
        // These three ids must match the layout's resource names exactly as written; renaming the
        // fields alone leaves the ids unchanged.
        viewHolder.setOutstandingEveryone = Utils.findRequiredViewAsType(source, R.id.set_oustanding_everyone, "field 'setOutstandingEveryone'", TRTextView.class);
        viewHolder.setOutstandingPlayers = Utils.findRequiredViewAsType(source, R.id.set_oustanding_players, "field 'setOutstandingPlayers'", TRTextView.class);
        viewHolder.setOutstandingAdmins = Utils.findRequiredViewAsType(source, R.id.set_oustanding_admins, "field 'setOutstandingAdmins'", TRTextView.class);
        viewHolder.editPaymentGroup = Utils.findRequiredViewAsType(source, R.id.payment_edit_input_group, "field 'editPaymentGroup'", ViewGroup.class);
        viewHolder.editPaymentCurrency = Utils.findRequiredViewAsType(source, R.id.payment_assign_edit_currency, "field 'editPaymentCurrency'", TextView.class);
        viewHolder.editPaymentValue = Utils.findRequiredViewAsType(source, R.id.payment_assign_edit_value, "field 'editPaymentValue'", TextView.class);
        viewHolder.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete, "field 'deleteButton'", TRTextView.class);
    }

    /**
     * Releases the view references so the holder no longer points at widgets from the layout.
     */
    @Override
    public void unbind() {
        ModifyPaymentItemFragment.ViewHolder viewHolder = this.holder;
        // A second call finds the holder already null and throws, so callers must not unbind
        // twice.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are nulled, so even this binding object drops its holder
        // reference.
        this.holder = null;
        // The list mirrors the constructor's lookups field for field; a field added to the
        // constructor must also be nulled here, or the holder keeps that view.
        viewHolder.teamGroupHeading = null;
        viewHolder.teamLabel = null;
        viewHolder.teamList = null;
        viewHolder.teamSwitcher = null;
        viewHolder.itemInfoGroup = null;
        viewHolder.itemNameTitle = null;
        viewHolder.itemNameInput = null;
        viewHolder.itemDescTitle = null;
        viewHolder.itemDescInput = null;
        viewHolder.itemTimeTitle = null;
        viewHolder.itemTimeInput = null;
        viewHolder.itemPayeeGroup = null;
        viewHolder.itemPayeeName = null;
        viewHolder.itemPayeeDesc = null;
        viewHolder.payeeList = null;
        viewHolder.itemPayeeStripeConnect = null;
        viewHolder.paymentGroup = null;
        viewHolder.memberPaymentItemList = null;
        viewHolder.memberPaymentItemListHeader = null;
        viewHolder.emptyView = null;
        viewHolder.memberPaymentItemListFooter = null;
        viewHolder.outstandingTotal = null;
        viewHolder.paidTotal = null;
        viewHolder.newPaymentInputGroup = null;
        viewHolder.paymentAssignTitle = null;
        viewHolder.paymentAssignCurrency = null;
        viewHolder.paymentAssignValueInput = null;
        viewHolder.setOutstandingEveryone = null;
        viewHolder.setOutstandingPlayers = null;
        viewHolder.setOutstandingAdmins = null;
        viewHolder.editPaymentGroup = null;
        viewHolder.editPaymentCurrency = null;
        viewHolder.editPaymentValue = null;
        viewHolder.deleteButton = null;
    }
}
