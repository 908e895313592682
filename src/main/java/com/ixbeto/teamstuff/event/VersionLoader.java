/*
 * Reads the installed build's version code from the package manager, then asks TeamstuffService
 * about the latest version of this package. A failed lookup of the app's own package becomes an
 * error response.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixbeto.teamstuff.service.helper.TeamstuffService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.VersionResponse;

/**
 * Asks whether a newer app version than the installed one is out.
 */
public final class VersionLoader extends BaseLoader<VersionResponse> {

    public VersionLoader(Context context, boolean replaceCache) {
        super(context, replaceCache);
    }

    @Override
    public ServiceResponse<VersionResponse> loadInBackground() {
        int versionCode;
        try {
            // Flag 0 asks for no optional package details, since only versionCode is needed.
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure becomes an error response instead of an exception leaving
            // loadInBackground.
            return errorResponse(e);
        }
        return TeamstuffService.getLatestAppVersion(getContext(), getContext().getPackageName(), versionCode, forceRefresh);
    }
}
