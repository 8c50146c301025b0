/*
 * Sends force-login and logout commands as action intents to the app's own XMPP service.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;
import android.content.Intent;

public class XmppOperation {
    public static void forceLogin(Context context) {
        Intent intent = new Intent("com.norrovan.customer.xmppservice.FORCE_LOGIN");
        // Limiting the intent to this app's package makes it explicit, which Android requires for
        // starting services.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    public static void logout(Context context) {
        Intent intent = new Intent("com.norrovan.customer.xmppservice.LOGOUT");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
