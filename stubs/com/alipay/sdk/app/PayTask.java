// Stand-in for the Alipay SDK's PayTask (billing, not rebuilt here): it finds the order in an Alipay pay URL,
// and every pay answers unpaid (6001, the payer left without paying).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    public static final String RESULT_UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    /** The order (the query) of a pay URL on an Alipay host; empty for any other URL. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))
                || uri.getEncodedQuery() == null) {
            return "";
        }
        return uri.getEncodedQuery();
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        return new H5PayResultModel(RESULT_UNPAID);
    }
}
