package messages;

/**
 * Data that cannot make a valid message (an order with invalid fields); the message says why.
 */
public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
