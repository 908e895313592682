/*
 * Wraps a flag for notifying owing members, together with a currency, in a nested paymentSetting
 * object that the constructor builds.
 */
package com.ixbeto.teamstuff.service.request;

public class PaymentSettingsUpdateRequest {

    public PaymentSettingsUpdateRequest(boolean notifyOwingMembers, String currency){
        paymentSetting = new PaymentSetting(notifyOwingMembers, currency);
    }

    public PaymentSetting paymentSetting;

    /**
     * PaymentSetting is a non-static inner class, so each instance needs an enclosing request.
     */
    public class PaymentSetting{
        public PaymentSetting(){

        }

        public PaymentSetting(boolean notifyOwingMembers, String currency){
            this.notifyOwingMembers = notifyOwingMembers;
            this.currency = currency;
        }

        public boolean notifyOwingMembers;
        public String currency;
    }


}
