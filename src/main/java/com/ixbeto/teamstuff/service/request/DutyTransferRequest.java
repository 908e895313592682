/*
 * Request body naming the member a duty goes to, nested under a dutyTransfer field. The
 * no-argument constructor leaves dutyTransfer null.
 */
package com.ixbeto.teamstuff.service.request;

public class DutyTransferRequest {
    public DutyTransfer dutyTransfer;

    public DutyTransferRequest() {

    }

    public DutyTransferRequest(String toMemberId) {
        this.dutyTransfer = new DutyTransfer(toMemberId);
    }

    /**
     * Non-static inner class, so each DutyTransfer is bound to an enclosing request instance.
     */
    protected class DutyTransfer {

        public String toMemberId;

        public DutyTransfer(String toMemberId) {
            this.toMemberId = toMemberId;
        }
    }
}
