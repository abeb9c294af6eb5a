package messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the wire text of a message: "tag=value" fields with numeric tags, each field ended by
 * FIELD_SEP. Values never hold FIELD_SEP; lists inside one value use FixUtils' separators.
 */
public final class FixParsingHelper {
    /** Ends every field on the wire (ASCII start of heading, as in FIX). */
    public static final char FIELD_SEP = '\u0001';

    private FixParsingHelper() {
    }

    /** Decides where splitByMarkersToList starts a new part. */
    public interface Splitter {
        boolean isMarker(int type);
    }

    /** The fields in wire order. A field without '=' or with a non-numeric tag is skipped. */
    public static List<FixToken> tokenize(String message) {
        List<FixToken> ret = new ArrayList<>();
        if (message == null) {
            return ret;
        }
        int start = 0;
        int len = message.length();
        while (start < len) {
            int end = message.indexOf(FIELD_SEP, start);
            if (end < 0) {
                end = len;
            }
            int eq = message.indexOf('=', start);
            if (eq > start && eq < end) {
                try {
                    int tag = Integer.parseInt(message.substring(start, eq));
                    ret.add(new FixToken(tag, message.substring(eq + 1, end)));
                } catch (NumberFormatException e) {
                    // not a field of ours; skipped
                }
            }
            start = end + 1;
        }
        return ret;
    }

    /** All values of the message by tag; repeated tags keep every value in order. */
    public static MapIntToString splitToGroups(String message) {
        MapIntToString ret = new MapIntToString();
        for (FixToken token : tokenize(message)) {
            ret.put(token.tag(), token.getString());
        }
        return ret;
    }

    /**
     * Splits the fields into parts, each starting at a marker field and running up to the next
     * one. The fields before the first marker form a part of their own only when keepHead is set.
     */
    public static List<List<FixToken>> splitByMarkersToList(Splitter splitter, String message, boolean keepHead) {
        List<List<FixToken>> ret = new ArrayList<>();
        List<FixToken> part = null;
        List<FixToken> head = new ArrayList<>();
        for (FixToken token : tokenize(message)) {
            if (splitter.isMarker(token.tag())) {
                part = new ArrayList<>();
                ret.add(part);
            }
            if (part != null) {
                part.add(token);
            } else {
                head.add(token);
            }
        }
        if (keepHead && !head.isEmpty()) {
            ret.add(0, head);
        }
        return ret;
    }

    /** Appends one field to wire text. */
    public static void appendField(StringBuffer sb, int tag, String value) {
        sb.append(tag).append('=').append(value).append(FIELD_SEP);
    }
}
