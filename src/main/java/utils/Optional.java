/*
 * Holds one value, or none when it is null; map, ifPresent and orElse act on the value only when
 * it is present.
 */
package utils;

import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A value that may be absent, in the manner of java.util.Optional.
 */
public final class Optional<T> {
    /**
     * The one instance with no value. empty() hands it out under any type, which works because it
     * holds nothing of that type.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T m_value;

    private Optional(T value) {
        m_value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    /**
     * Rejects null at once; ofNullable turns null into empty instead.
     */
    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return m_value != null;
    }

    /**
     * Throws when there is no value, so check isPresent first or use orElse.
     */
    public T get() {
        if (m_value == null) {
            throw new NoSuchElementException("No value present");
        }
        return m_value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (m_value != null) {
            consumer.accept(m_value);
        }
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        // A mapper that returns null also gives empty.
        return m_value == null ? empty() : ofNullable(mapper.apply(m_value));
    }

    public T orElse(T other) {
        return m_value != null ? m_value : other;
    }

    @Override
    public String toString() {
        return m_value != null ? "Optional[" + m_value + "]" : "Optional.empty";
    }
}
