/*
 * Lists three kinds of issue: generic, client connectivity and server connectivity. Each bundles
 * resource ids for an icon string, a title, a message and a color, exposed through getters.
 * Generic uses the orange color, and Client and Server share the red one.
 */
package com.ixbeto.teamstuff.dialogs;

import com.ixbeto.teamstuff.R;

public enum IssueType {

    Generic(R.string.ic_m_wierd, R.string.generic_issue_title, R.string.generic_issue_text,
            R.color.teamstuff_orange),
    Client(R.string.ic_wifi_down, R.string.client_connectivity_issue_title, R.string.client_connectivity_issue_text,
            R.color.teamstuff_red),
    Server(R.string.ic_teamstuff_down, R.string.server_connectivity_issue_title, R.string.server_connectivity_issue_text,
            R.color.teamstuff_red);

    /**
     * These are all Android resource ids, to be resolved against a Context; they are not literal
     * values.
     */
    private final int iconRes;
    private final int titleRes;
    private final int messageRes;
    private final int colorRes;

    private IssueType(int iconRes, int titleRes, int messageRes, int colorRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.colorRes = colorRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public final int getMessageRes() {
        return messageRes;
    }

    public final int getColorRes() {
        return colorRes;
    }
}
