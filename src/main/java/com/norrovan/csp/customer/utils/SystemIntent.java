/*
 * Opens the device's SMS and mail apps addressed to a given recipient, through one lazily created
 * shared instance.
 */
package com.norrovan.csp.customer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 描述:系统跳转
 *
 */
public final class SystemIntent
{
    private static SystemIntent Instance = null;

    public synchronized static SystemIntent getInstance()
    {
        if (null == Instance)
        {
            Instance = new SystemIntent();
        }

        return Instance;
    }

    /**
     * 描述:到短信应用发送短信
     *
     * @param context
     * @param number
     */
    public void sendSms(Context context, String number)
    {
        try
        {
            // smsto: with ACTION_SENDTO opens a new message to that number without sending it.
            Uri uri = Uri.parse("smsto:" + number);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // Needed because the context may not be an Activity; starting from a non-Activity
            // context without it throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e)
        {
            // Failures such as no SMS app are only printed, so the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 描述:到邮件应用发送邮件
     *
     * @param context
     * @param emailAddress
     */
    public void sendEmail(Context context, String emailAddress)
    {
        Uri uri = Uri.parse(String.format("mailto:%s", emailAddress));
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checks for a handler up front, so the user sees a toast when no mail app exists.
        if (it.resolveActivity(context.getPackageManager()) == null)
        {
            Utils.showToast(context, "没有邮件应用");
        } else
        {
            context.startActivity(it);
        }
    }
}
