/*
 * Converts text one character at a time: toPinyin asks pinyin4j for a character's readings using
 * the shared format, and convert appends either the whole syllable or only its first letter.
 */
package com.norrovan.core.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j），用于排序和搜索：全拼的音节之间用空格分开，简拼取每个字的首字母。
 * 多音字取第一个读音。keepOther 为 true 时保留非汉字字符（原样），否则丢弃。
 */
public class PinyinHelper {

    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        // Lowercase, no tone marks, and ü written as v, so 女 becomes nv; every call uses this
        // format.
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String getFullPinyin(String text, boolean keepOther) {
        return convert(text, keepOther, false);
    }

    public static String getShortPinyin(String text, boolean keepOther) {
        return convert(text, keepOther, true);
    }

    private static String convert(String text, boolean keepOther, boolean initialsOnly) {
        StringBuilder builder = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String pinyin = toPinyin(c);
            if (pinyin == null) {
                if (keepOther) builder.append(c);
            } else if (initialsOnly) {
                // Short mode adds no spaces: 中A国 gives "zAg" with keepOther and "zg" without it.
                builder.append(pinyin.charAt(0));
            } else {
                // Full mode separates syllables from each other and from kept non-Chinese text
                // with one space, so 中A国 with keepOther gives "zhong A guo", while adjacent
                // non-Chinese characters stay joined. trim() drops the trailing space.
                if (builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ') builder.append(' ');
                builder.append(pinyin).append(' ');
            }
        }
        return builder.toString().trim();
    }

    private static String toPinyin(char c) {
        try {
            String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            // pinyin4j returns null for a non-Chinese character, and any exception is also treated
            // as having no reading, so the character goes down the keepOther path.
            return pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0 ? pinyins[0] : null;
        } catch (Exception e) {
            return null;
        }
    }
}
