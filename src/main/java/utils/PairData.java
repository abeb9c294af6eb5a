/*
 * Keeps two values of any types, which never change once the pair is built.
 */
package utils;

import java.io.Serializable;

/**
 * Two values kept together.
 */
public class PairData<A, B> implements Serializable {
    protected final A m_valOne;
    protected final B m_valTwo;

    /**
     * Either value may be null; toString then prints "null" in its place.
     */
    public PairData(A valOne, B valTwo) {
        m_valOne = valOne;
        m_valTwo = valTwo;
    }

    public A valOne() {
        return m_valOne;
    }

    public B valTwo() {
        return m_valTwo;
    }

    @Override
    public String toString() {
        return "[" + m_valOne + ", " + m_valTwo + "]";
    }
}
