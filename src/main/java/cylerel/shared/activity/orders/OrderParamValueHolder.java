/*
 * Wraps an order parameter value with a state flag, and compares and hashes holders by value
 * alone.
 */
package cylerel.shared.activity.orders;

import com.connection.util.BaseUtils;

public class OrderParamValueHolder {
    public enum ParameterState {
        Initialized,
        Uninitialized,
        Error
    }

    public final Object m_paramValue;
    /**
     * Unlike the value, the state can change after construction; the constructor always starts it
     * at Initialized.
     */
    public ParameterState m_paramState;

    public OrderParamValueHolder(final Object value) {
        m_paramState = ParameterState.Initialized;

        m_paramValue = value;
    }

    /**
     * Equality ignores m_paramState, so two holders with equal values but different states are
     * equal; hashCode likewise uses only the value and returns 0 for null.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final OrderParamValueHolder that = (OrderParamValueHolder) o;

        return BaseUtils.equals(this.m_paramValue, that.paramValue());

    }

    @Override
    public int hashCode() {
        return m_paramValue == null ? 0 : m_paramValue.hashCode();
    }

    /**
     * Returns true for a missing holder as well as for a holder whose value BaseUtils.isNull
     * reports as null.
     */
    public static boolean isNull(final OrderParamValueHolder paramValue) {
        return paramValue == null || BaseUtils.isNull(paramValue.paramValue());
    }

    @Override
    public String toString() {
        return "value=" + (m_paramValue == null ? "null" : m_paramValue.toString());
    }

    public Object paramValue() {
        return m_paramValue;
    }
}
