/*
 * Left-pads valueString with whole copies of padIfShort up to maxLength, skipping any partial
 * copy: value "1", pad "ab", length 4 gives "ab1". Longer values are returned uncut.
 */
package ir.belremex.locklibrary.protocol;

import android.text.TextUtils;

public class StringUtil {

    public static String getMaxString(String valueString, String padIfShort,
                                      int maxLength) {
        String result = "";

        if (TextUtils.isEmpty(padIfShort))
            return valueString;
        int valueLength = valueString != null ? valueString.length() : 0;
        int padOdd = maxLength - valueLength;

        for (int i = 0; i < padOdd / padIfShort.length(); i++) {

            // 补齐的内容不足一组的不处理
            result += padIfShort;
        }

        if (valueLength != 0) {
            result += valueString;
        }

        return result;

    }
}
