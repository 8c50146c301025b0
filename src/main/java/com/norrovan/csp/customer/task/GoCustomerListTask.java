/*
 * Opens the portal screen with an extra asking it to switch to its customer fragment, as a
 * deferred task. Nothing happens when no context was given.
 */
package com.norrovan.csp.customer.task;

import android.content.Context;
import android.content.Intent;

import com.norrovan.csp.customer.ui.main.NewPortalActivity;

public class GoCustomerListTask implements Task {

    private final boolean fromPush;
    private Context context;

    public GoCustomerListTask(Context context, boolean fromPush){
        this.context = context;
        this.fromPush = fromPush;
    }

    @Override
    public void execute() {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.putExtra("switch_to_customer_fragment", true);
            // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP brings an existing
            // portal instance forward and finishes the activities above it instead of stacking a
            // second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, NewPortalActivity.class);
            context.startActivity(intent);
        }
    }
}
