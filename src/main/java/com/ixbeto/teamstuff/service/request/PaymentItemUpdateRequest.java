/*
 * Turns a PaymentItem into the nested payload for creating or updating it, with its member lines
 * as attribute entries. The constructor copies the item's top-level fields and then maps each
 * member payment item. The update flag and each line's id decide whether the entry names a member,
 * an existing line, or a line to destroy. isValid then checks the required fields and that at
 * least one member entry exists.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.payments.PaymentItem;

import java.util.ArrayList;
import java.util.Date;

public class PaymentItemUpdateRequest implements IValidatable {

    public PaymentItemUpdateModel paymentItem;

    /**
     * Reads getTeam, getCurrency, getPaymentAccount and getDueAt without null checks, so a null
     * from any of them throws NullPointerException.
     */
    public PaymentItemUpdateRequest(PaymentItem paymentItem, boolean update){
        this.paymentItem = new PaymentItemUpdateModel();
        this.paymentItem.name = paymentItem.getName();
        this.paymentItem.description = paymentItem.getDescription();
        this.paymentItem.dueAt = paymentItem.getDueAt().getTime();
        this.paymentItem.teamId = paymentItem.getTeam().id;
        this.paymentItem.currency = paymentItem.getCurrency().getCurrencyCode();
        this.paymentItem.paymentAccountId = paymentItem.getPaymentAccount().getId();
        this.paymentItem.memberPaymentItemsAttributes = new ArrayList<>(paymentItem.getMemberPaymentItems().size());
        this.paymentItem.clubId = paymentItem.getClubId();


        //Map MemberPaymentItems
        for(com.ixbeto.teamstuff.model.payments.MemberPaymentItem memberPaymentItem : paymentItem.getMemberPaymentItems()){
            if(update){
                // In update mode, a line with no id is new and is sent by member id with its
                // balance amount; for example, a new line for member m1 with balance 10 becomes
                // memberId m1, amount 10.
                if(TextUtils.isEmpty(memberPaymentItem.getId())){
                    this.paymentItem.memberPaymentItemsAttributes.add(new MemberPaymentItem(memberPaymentItem.getMember().id, memberPaymentItem.getBalanceAmount(), false));

                }else{
                    // An existing line flagged for destroy is sent with only its id and the flag,
                    // with no amount.
                    if(memberPaymentItem.isDestroy()){
                        this.paymentItem.memberPaymentItemsAttributes.add(new MemberPaymentItem(memberPaymentItem.getId(), memberPaymentItem.isDestroy()));

                    }else{
                        this.paymentItem.memberPaymentItemsAttributes.add(new MemberPaymentItem(memberPaymentItem.getId(), memberPaymentItem.getBalanceAmount(), true));

                    }
                }
            }else{
                // When creating, every line is sent by member id with its total amount rather than
                // its balance.
                this.paymentItem.memberPaymentItemsAttributes.add(new MemberPaymentItem(memberPaymentItem.getMember().id, memberPaymentItem.getTotalAmount(), false));
            }
        }
    }

    @Override
    public boolean isValid(){
        // currency and dueAt are only null-checked, and an empty attributes list fails validation.
        return  !TextUtils.isEmpty(paymentItem.name)
                && !TextUtils.isEmpty(paymentItem.teamId)
                && !TextUtils.isEmpty(paymentItem.paymentAccountId)
                && paymentItem.currency != null
                && paymentItem.dueAt != null
                && paymentItem.memberPaymentItemsAttributes != null
                && paymentItem.memberPaymentItemsAttributes.size() > 0;
    }

    //Data mirror model
    public static class PaymentItemUpdateModel {
        public String name;
        public String description;
        public Date dueAt;
        public String clubId;
        public String teamId;
        public String currency;
        public String paymentAccountId;
        public Date fullyPaidAt;
        public Team team;
        public double totalAmount;
        public double paidAmount;
        public ArrayList<MemberPaymentItem> memberPaymentItemsAttributes;
    }


    public static class MemberPaymentItem{
        public String id;
        public String memberId;
        public double amount;
        public boolean __destroy;

        public MemberPaymentItem(String id, boolean __destroy){
            this.id = id;
            this.__destroy = __destroy;
        }

        /**
         * isId decides whether the first argument fills id or memberId; the other field stays
         * null.
         */
        public MemberPaymentItem(String idOrMember, double amount, boolean isId){
            if(isId){
                this.id = idOrMember;
            }else{
                this.memberId = idOrMember;
            }
            this.amount = amount;
        }

    }
}
