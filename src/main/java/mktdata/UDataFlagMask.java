package mktdata;

import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

/**
 * Bit mask of market-data fields as sent in a market-data request: bit n set means field n
 * (a MktDataField number) is requested. On the wire it is '$' followed by the Base64 of the bits.
 */
public class UDataFlagMask {
    /** No mask: the request goes out without the data-flags tag. */
    public static final UDataFlagMask DO_NOT_SEND = new UDataFlagMask(new BitSet());
    /** The empty mask sent to stop a subscription: no field is wanted any more. */
    public static final UDataFlagMask UNSUBSCRIBE = new UDataFlagMask(new BitSet());

    private final BitSet m_bits;

    private UDataFlagMask(BitSet bits) {
        m_bits = bits;
    }

    public static UDataFlagMask createFromBits(Collection<Integer> flags) {
        BitSet bits = new BitSet();
        if (flags != null) {
            for (Integer flag : flags) {
                if (flag != null && flag >= 0) {
                    bits.set(flag);
                }
            }
        }
        return new UDataFlagMask(bits);
    }

    /** Reads the wire form; null for null or text not in that form. */
    public static UDataFlagMask decode(String encoded) {
        if (encoded == null || !encoded.startsWith("$")) {
            return null;
        }
        try {
            return new UDataFlagMask(BitSet.valueOf(Base64.getDecoder().decode(encoded.substring(1))));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** True when the mask is to be written into a request: any mask but null and DO_NOT_SEND. */
    public static boolean sendable(UDataFlagMask mask) {
        return mask != null && mask != DO_NOT_SEND;
    }

    /** The wire form of the mask, as written into a request tag. */
    public static String toBase64Stream(UDataFlagMask mask) {
        return mask.encode();
    }

    public String encode() {
        return "$" + Base64.getEncoder().encodeToString(m_bits.toByteArray());
    }

    public boolean isSet(int flag) {
        return flag >= 0 && m_bits.get(flag);
    }

    /** The requested fields in ascending order. */
    public List<Integer> bits() {
        List<Integer> ret = new ArrayList<>();
        for (int i = m_bits.nextSetBit(0); i >= 0; i = m_bits.nextSetBit(i + 1)) {
            ret.add(i);
        }
        return ret;
    }

    public boolean isEmpty() {
        return m_bits.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDataFlagMask && m_bits.equals(((UDataFlagMask) o).m_bits);
    }

    @Override
    public int hashCode() {
        return m_bits.hashCode();
    }

    @Override
    public String toString() {
        return encode();
    }
}
