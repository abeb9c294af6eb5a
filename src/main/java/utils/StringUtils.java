package utils;

import com.ib.utils.IbCommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import contract.SecType;

/**
 * String helpers: joining, splitting, display trimming, log masking, and the secret hand-over
 * (encryptWithMac / decryptWithMac) and obfuscation of user names kept in settings.
 */
public final class StringUtils {
    /**
     * Made once per process, so a value from encryptWithMac can only be read back in the same
     * process run.
     */
    private static final byte[] s_processKey = newProcessKey();

    /**
     * Fixed, so obfuscated names saved in settings read back after a restart. Every byte is below
     * 0x80, so ASCII text stays ASCII.
     */
    private static final byte[] OBFUSCATION_KEY = "StringUtils.obfuscate".getBytes(StandardCharsets.US_ASCII);

    private StringUtils() {
    }

    public static String concatAll(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Splits on the literal separator; empty pieces are dropped, so "" gives an empty list.
     */
    public static List<String> split(String text, String separator) {
        List<String> ret = new ArrayList<>();
        if (text == null) {
            return ret;
        }
        int start = 0;
        int idx;
        while ((idx = text.indexOf(separator, start)) >= 0) {
            if (idx > start) {
                ret.add(text.substring(start, idx));
            }
            start = idx + separator.length();
        }
        if (start < text.length()) {
            ret.add(text.substring(start));
        }
        return ret;
    }

    /**
     * For futures the description is cut at its first space, leaving the symbol part; other
     * descriptions, and null, come back as they are.
     */
    public static String truncateDescription(String secType, String description) {
        if (description == null || !SecType.isFuture(SecType.get(secType))) {
            return description;
        }
        int space = description.indexOf(' ');
        return space > 0 ? description.substring(0, space) : description;
    }

    /**
     * Keeps digits, the decimal point and the signs, so "1,234.50 USD" gives "1234.50".
     */
    public static String removeNonNumericFormatting(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || c == '.' || c == '-' || c == '+') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String capitalizeEachWord(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    /**
     * The text with every occurrence of the sensitive value masked for the log.
     */
    public static String obfuscateSensitiveDataForLog(String text, String sensitive) {
        if (text == null || sensitive == null || sensitive.isEmpty()) {
            return text;
        }
        return text.replace(sensitive, IbCommonUtils.maskUserSensitiveData(sensitive));
    }

    /**
     * XOR with a fixed key: applying it twice gives the input back.
     */
    public static byte[] obfuscate(byte[] data) {
        byte[] ret = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            ret[i] = (byte) (data[i] ^ OBFUSCATION_KEY[i % OBFUSCATION_KEY.length]);
        }
        return ret;
    }

    /**
     * Encrypts with AES and an HMAC under this process's key; Base64. Null stays null.
     */
    public static String encryptWithMac(String text) {
        if (text == null) {
            return null;
        }
        byte[] sealed = AesHmacCrypt.encrypt(s_processKey, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sealed);
    }

    /**
     * Reads back a value from encryptWithMac of this process. Null for null, and for a value that
     * fails the HMAC check (altered, or made by another process), which is logged.
     */
    public static String decryptWithMac(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        byte[] plain;
        try {
            plain = AesHmacCrypt.decrypt(s_processKey, Base64.getDecoder().decode(encrypted));
        } catch (IllegalArgumentException e) {
            plain = null;
        }
        if (plain == null) {
            S.err("StringUtils.decryptWithMac: value failed the MAC check");
            return null;
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] newProcessKey() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * The user name as it goes into file names and logs: obfuscated with the fixed key and hex
     * encoded, so it is not readable but stays the same for the same user. Null stays null.
     */
    public static String encryptUserFileName(String userName) {
        if (userName == null) {
            return null;
        }
        byte[] bytes = obfuscate(userName.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The parts of the text between the separators, as split gives them. */
    public static ArString stringSplit(String text, String separator) {
        return new ArString(split(text, separator));
    }

    /**
     * A combo's legs as the order's side trades them: selling the combo ('S') sells its bought
     * legs and buys its sold ones, so each leg's ratio changes sign. Legs are separated by ';',
     * each a signed ratio and the leg's contract.
     */
    public static String reverseComboDescription3(String contractDescription3, char side) {
        if (side != 'S' || contractDescription3 == null) {
            return contractDescription3;
        }
        StringBuilder sb = new StringBuilder();
        for (String leg : contractDescription3.split(";", -1)) {
            String trimmed = leg.trim();
            if (sb.length() > 0) {
                sb.append(';');
            }
            if (trimmed.startsWith("-")) {
                sb.append(trimmed.substring(1));
            } else if (!trimmed.isEmpty() && Character.isDigit(trimmed.charAt(0))) {
                sb.append('-').append(trimmed);
            } else {
                sb.append(trimmed.startsWith("+") ? "-" + trimmed.substring(1) : trimmed);
            }
        }
        return sb.toString();
    }
}
