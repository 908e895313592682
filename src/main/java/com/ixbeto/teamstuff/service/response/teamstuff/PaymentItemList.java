/*
 * Describes payment items, each a charge with totals, dates, currency, creator, payment account
 * and fee settings, broken down into per-member items that each list their transactions.
 * paymentItems starts as an empty list rather than null.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.payments.Currency;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentItemList {
    public List<PaymentItem> paymentItems = new ArrayList<>();

    public static class PaymentItem {
        public String id;
        public String clubId;
        public String teamId;
        public String memberId;
        public Date createdAt;
        /**
         * These three amounts are stored separately; nothing here derives one from the others or
         * checks that they agree.
         */
        public double totalAmount;
        public double paidAmount;
        public double balanceAmount;
        public Date dueAt;
        public Date fullyPaidAt;
        public Currency currency;
        public String name;
        public String description;
        /**
         * Each member item mirrors the total, paid and balance amounts for one member.
         */
        public List<MemberPaymentItem> memberPaymentItems;
        public Member createdByMember;
        public PaymentAccount paymentAccount;
        public StripeFee stripeFees;
        public ClubFee club;
        public Team team;
        public boolean isClubPaymentItem;
    }

    public static class MemberPaymentItem {
        public String id;
        public double totalAmount;
        public double paidAmount;
        public double balanceAmount;
        public Date fullyPaidAt;
        public Currency currency;
        public Member member;
        /**
         * Each transaction records one payment with its amount, payment type, client type, time
         * and the member who made it.
         */
        public List<MemberPaymentTransactions> memberPaymentTransactions;
    }

    public static class ClubFee {
        public String name;
        /**
         * Fee values are float while amounts are double, so arithmetic mixing them is done in
         * double.
         */
        public float fixedTransactionFee;
        public boolean poweredDiscount;
    }

    public static class StripeFee {
        public float fixedAmount;
        public float teamstuffMaxChargeThreshold;
        public float domesticCardPercent;
        public float internationalCardPercent;
    }

    public static class MemberPaymentTransactions {
        public String id;
        public String clientType;
        public double amount;
        public String paymentType;
        public Date createdAt;
        public Member createdByMember;
    }
}
