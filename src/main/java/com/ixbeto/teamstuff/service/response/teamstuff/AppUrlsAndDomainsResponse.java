/*
 * Holds a string-to-string map of app URLs and domains under data.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import java.util.Map;

public class AppUrlsAndDomainsResponse {
    public Map<String, String> data;
}
