/*
 * Terms and conditions as HTML, with an integer version number.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

public class TermsAndConditionsResponse {
    public String html;
    public int version;
}
