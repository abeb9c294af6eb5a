/*
 * Holds three values of any types, fixed when constructed and read back through getters;
 * serializing it also needs each held value to be serializable.
 */
package utils;

import java.io.Serializable;

/**
 * Three values kept together.
 */
public class TripleData<A, B, C> implements Serializable {
    /**
     * Final and protected: subclasses read them directly, but only the references are fixed.
     */
    protected final A m_valOne;
    protected final B m_valTwo;
    protected final C m_valThree;

    public TripleData(A valOne, B valTwo, C valThree) {
        m_valOne = valOne;
        m_valTwo = valTwo;
        m_valThree = valThree;
    }

    public A valOne() {
        return m_valOne;
    }

    public B valTwo() {
        return m_valTwo;
    }

    public C valThree() {
        return m_valThree;
    }

    @Override
    public String toString() {
        // Null values print as "null", so (1, "a", null) gives "[1, a, null]".
        return "[" + m_valOne + ", " + m_valTwo + ", " + m_valThree + "]";
    }
}
