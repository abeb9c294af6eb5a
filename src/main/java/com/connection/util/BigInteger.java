package com.connection.util;

import java.util.Random;

/**
 * The connection library's big integer, used for session tokens; a java.math.BigInteger under
 * the library's own name.
 */
public class BigInteger extends java.math.BigInteger {
    public BigInteger(String value, int radix) {
        super(value, radix);
    }

    public BigInteger(String value) {
        super(value);
    }

    public BigInteger(byte[] twosComplement) {
        super(twosComplement);
    }

    public BigInteger(int signum, byte[] magnitude) {
        super(signum, magnitude);
    }

    public BigInteger(int numBits, Random random) {
        super(numBits, random);
    }
}
