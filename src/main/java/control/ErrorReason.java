package control;

import com.connection.util.BaseError;

/** A failure whose text is all there is to show, such as the text of a failed login reply. */
public class ErrorReason extends BaseError {
    public ErrorReason(String text) {
        super(text);
    }
}
