/*
 * Holds a list of strings under data: unsupported extensions.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import java.util.List;

public class TeamResourcesUnsupportedExtensionsResponse extends TeamstuffResponse {
    public List<String> data;
}
