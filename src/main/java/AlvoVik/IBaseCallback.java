package AlvoVik;

/** Base of the IB Key operation callbacks: every operation can fail with an error code. */
public interface IBaseCallback {
    void fail(KeyCallbackError error);
}
