/*
 * Holds two payment request shapes as nested classes. SinglePayment wraps one cash transaction of
 * an amount in a currency. BulkPayment lists selected item ids together with a card number, expiry
 * month and year, and security code.
 */
package com.ixbeto.teamstuff.service.request;

import java.util.ArrayList;

public class PaymentItemPaymentRequest {

    public static class SinglePayment {

        public MemberPaymentTransaction memberPaymentTransaction;
        /**
         * Every payment built through the two-argument constructor is tagged with this cash type;
         * the no-argument constructor leaves memberPaymentTransaction null.
         */
        private static final String PAYMENT_TYPE_CASH = "cash";

        public SinglePayment() {
        }

        public SinglePayment(String currency, double amount){
            memberPaymentTransaction = new MemberPaymentTransaction(amount, currency, PAYMENT_TYPE_CASH);
        }

        protected static class MemberPaymentTransaction {
            public double amount;
            public String currency;
            public String paymentType;

            public MemberPaymentTransaction(){}

            public MemberPaymentTransaction(double amount, String currency, String paymentType){
                this.amount = amount;
                this.currency = currency;
                this.paymentType = paymentType;
            }
        }

    }

    public static class BulkPayment {
        public ArrayList<String> ids;

        public String ccNumber;
        public int ccExpiryMonth;
        public int ccExpiryYear;
        public String ccCvc;

        public BulkPayment(){}
        /**
         * Stores the given list itself, so later changes to the caller's list also show in ids.
         */
        public BulkPayment(ArrayList<String> selectedMemberPaymentItems, String cardNumberString, int monthValue, int yearValue, String secCodeString) {
            ids = selectedMemberPaymentItems;
            ccNumber = cardNumberString;
            ccExpiryMonth = monthValue;
            ccExpiryYear = yearValue;
            ccCvc  = secCodeString;
        }
    }


}
