package control;

/** Bits of the AUTH_DATA_FLAG mask the client sends during authentication. */
public final class AuthFlags {
    /** The client has completed the authentication the server asked for. */
    public static final Integer AUTH_COMPLETED = 0;

    private AuthFlags() {
    }
}
