package com.selnedor.lib.appexchange;

import com.selnedor.lib.settings.AppConstants;

/**
 * Address of an app's detail file on the app's server.
 */
public class PackageUrlBuilder {
    public static String build(String packageName) {
        // The package name goes in unencoded between "apps/" and the suffix.
        return AppConstants.url("apps/" + packageName + UpdateService.jsonSuffix);
    }
}
