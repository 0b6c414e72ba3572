package com.selnedor.lib.appexchange;

import com.selnedor.lib.model.api.AppExchange;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves out of a promoted-app list the apps already installed, this app among them (AppRegistry).
 */
public class AppExchangeFilter {
    public static List<AppExchange> filter(List<AppExchange> items) {
        List<AppExchange> result = new ArrayList<>();
        for (AppExchange item : items) {
            // Dots become underscores to match the registry's keys: "com.a.b" becomes "com_a_b".
            // Items without a package are dropped.
            if (item.getApp_packagename() != null && !AppRegistry.isAdded(item.getApp_packagename().replace(".", "_"))) {
                result.add(item);
            }
        }
        return result;
    }
}
