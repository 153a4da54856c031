/*
 * Caps a text field's content by its GBK byte count, where each Chinese character counts two bytes
 * and each ASCII character one. Input that would go over the limit is cut to its longest prefix
 * that still fits.
 */
package net.cybelia.spring2011.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class LimitLengthFilter implements InputFilter {
    private static final String CHARSET_NAME_GBK = "GBK";

    private int mMax = 0;

    public LimitLengthFilter(int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays 0 when nothing fits or GBK is unavailable, which makes the filter return "" and so
        // reject the input.
        int len = 0;
        try {
            // The range being replaced (dstart to dend) does not count, as the input takes its place.
            int destLength = (dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()))
                    .getBytes(CHARSET_NAME_GBK).length;
            if (source.toString().getBytes(CHARSET_NAME_GBK).length + destLength > mMax) {
                // Example: with mMax 10 and 4 bytes left in dest, the prefixes of "你好世界" cost 6,
                // 8, 10 and then 12, so the loop stops at i = 3 and three characters are kept.
                for (int i = 0; i < source.length(); i++) {
                    if (source.subSequence(0, i + 1).toString().getBytes(CHARSET_NAME_GBK).length + destLength > mMax) {
                        len = i;
                        break;
                    }
                }
            } else {
                len = source.length();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (len > 0) {
            return source.subSequence(start, start + len);
        } else {
            return "";
        }
    }
}
