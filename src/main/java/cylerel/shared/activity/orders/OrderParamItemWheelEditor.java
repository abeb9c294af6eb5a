package cylerel.shared.activity.orders;

/**
 * An order parameter row edited with a wheel: a value typed on the keyboard, stepped with the
 * stepper or picked from the drop-down. A listener hears which of the three changed the value.
 *
 * @param <T> type of the value
 */
public abstract class OrderParamItemWheelEditor<T> extends AOrderParamItem<T> {

    /** Hears how the user changed the value. */
    public interface IInputMethodListener {
        void onChangedByStepper();

        void onChangedByDropdown();

        void onChangedByKeyboard();
    }

    private IInputMethodListener m_eventListener;

    protected OrderParamItemWheelEditor(OrderParamUiResParams params) {
        super(params);
    }

    public void setEventListener(IInputMethodListener listener) {
        m_eventListener = listener;
    }

    /** The listener, or null for none. */
    public IInputMethodListener eventListener() {
        return m_eventListener;
    }
}
