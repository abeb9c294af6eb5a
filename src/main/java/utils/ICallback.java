package utils;

/**
 * The answer to an asynchronous request: done with the result, or fail with a reason.
 */
public interface ICallback<T> {
    void done(T result);

    void fail(String reason);
}
