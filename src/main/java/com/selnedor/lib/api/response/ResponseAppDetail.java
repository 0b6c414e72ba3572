/*
 * Fixes the item type to AppDetail, for getAppDetail's answers.
 */
package com.selnedor.lib.api.response;

import com.selnedor.lib.model.api.AppDetail;

public class ResponseAppDetail extends ApiResponse<AppDetail> {
}
