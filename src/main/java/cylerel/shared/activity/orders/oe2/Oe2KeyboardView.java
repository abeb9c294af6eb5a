package cylerel.shared.activity.orders.oe2;

/**
 * The numeric keyboard of the order screens; here, what a key does to the entered text.
 */
public class Oe2KeyboardView {

    /**
     * What one key does.
     */
    public interface KeyboardAction {

        /**
         * @return the text after the key was pressed on the given text
         */
        String applyAction(String text);
    }
}
