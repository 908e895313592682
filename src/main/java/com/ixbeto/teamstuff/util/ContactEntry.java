package com.ixbeto.teamstuff.util;

/**
 * Data class for storing Contact fetched from device's contacts list.
 * Currently only email + name are included.
 */
public final class ContactEntry {
    /**
     * Both fields stay null until set. The name has no getter here.
     */
    private String name;
    private String email;

    public final void setName(String name) {
        this.name = name;
    }
    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String str) {
        this.email = str;
    }
}
