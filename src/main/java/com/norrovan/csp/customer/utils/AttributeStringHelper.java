/*
 * Turns mention markup of the form {@name,id} inside text into display text, with a
 * WeiboAtClickSpan attached to each mentioned name. Text between and after matches is copied
 * through unchanged.
 */
package com.norrovan.csp.customer.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 属性字符串帮助类
 */
public final class AttributeStringHelper {

    public static final Pattern atPattern = Pattern
            .compile("\\{@([^}]+),([-+]?[0-9]+)\\}{1}");

    /**
     * AT标签处理
     *
     * @param context
     * @param content     文本
     * @param customerId  客户ID
     */
    public static SpannableString highlightAtMentions(Context context, String content, String customerId) {
        SpannableString span = null;
        if (TextUtils.isEmpty(content)) {
            // Null and empty input both yield an empty SpannableString.
            return new SpannableString("");
        }
        Matcher matcher = atPattern.matcher(content);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int lastStart = 0;
        while (matcher.find()) {
            if (matcher.start() < 0) {
                continue;
            }
            // Worked case: for "hi {@Ann,42} ok" the match becomes " @Ann,42 ", which splits into
            // " @Ann" and "42 ", so the builder gets "hi " then " @Ann".
            String atText = matcher.group().replace("{@", " @");
            atText = atText.replace("}", " ");
            builder.append(content.subSequence(lastStart, matcher.start()));
            lastStart = matcher.end();
            String[] arr = atText.split(",");
            builder.append(arr[0]);
            if (arr.length > 1) {
                if (!"@".equals(atText.trim()) && arr[1].trim().length() > 0) {
                    // The span covers only the name just appended, and the id is passed with its
                    // trailing space still on it.
                    builder.setSpan(new WeiboAtClickSpan(context, arr[1], customerId),
                            builder.length() - arr[0].length(), builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Copies the text after the last match; with no matches this is the whole content.
        builder.append(content.subSequence(lastStart, content.length()));

        span = new SpannableString(builder);
        return span;
    }
}
