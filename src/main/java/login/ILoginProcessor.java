package login;

import com.connection.auth2.BaseAuthProcessor;
import com.connection.util.BaseError;

/** What LoginCommand reports a login reply as: a login, a competing session, a redirect or a failure. */
public interface ILoginProcessor {
    /** Called first for every reply, whatever its outcome. */
    void onAuthMessage();

    void onLogin(ILoginContext loginContext);

    /** Another session of the user is running; the text says where. */
    void onCompetition(String message);

    /** The login must be repeated on the given peer. */
    void redirect(String redirectPeer);

    void fail(BaseError error);

    /**
     * The server asks for a second factor before the login completes; the processor says which
     * and makes the answer (Control.sendAuthCode).
     */
    void onSecondFactor(BaseAuthProcessor authProcessor);
}
