/*
 * Fixes the item type to AppExchange, for getAppExchange's answers.
 */
package com.selnedor.lib.api.response;

import com.selnedor.lib.model.api.AppExchange;

public class ResponseAppExchange extends ApiResponse<AppExchange> {
}
