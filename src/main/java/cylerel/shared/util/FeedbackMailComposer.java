package cylerel.shared.util;

import com.ib.utils.IbCommonUtils;

/**
 * The class helps compose mail body for feedback by the very simple rule.
 * Note: It's not a java Bean - the state object - it's just the stateless composer!
 */
public abstract class FeedbackMailComposer {

    public static String maskAccount(String account) {
        // digits are replaced by "X" except the last two characters
        return IbCommonUtils.buildProcessedString(given -> {
            Integer cursor = (Integer) given;
            if (cursor >= account.length()) {
                return null;
            } else {
                return Character.isDigit(account.charAt(cursor)) && cursor < account.length() - 2 ?
                        "X" : account.substring(cursor, cursor + 1);
            }
        });
    }

}
