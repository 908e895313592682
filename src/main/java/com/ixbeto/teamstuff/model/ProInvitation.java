/*
 * Plain data holder for a pro invitation's id and two URLs.
 */
package com.ixbeto.teamstuff.model;

public class ProInvitation {

    public String guid;
    public String paymentUrl;
    public String proBrochureUrl;
}
