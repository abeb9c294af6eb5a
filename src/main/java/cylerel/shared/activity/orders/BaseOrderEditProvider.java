package cylerel.shared.activity.orders;

/**
 * The order ticket as its rows and controllers see it: the ticket's fragment and, through it,
 * the ticket's subscription. The ticket's own provider adds the rest of IOrderEditProvider.
 */
public abstract class BaseOrderEditProvider implements IOrderEditProvider {
    private final BaseOrderEditFragment<?, ?> m_fragment;

    protected BaseOrderEditProvider(BaseOrderEditFragment<?, ?> fragment) {
        m_fragment = fragment;
    }

    public BaseOrderEditFragment<?, ?> fragment() {
        return m_fragment;
    }

    /** A launcher of the ticket's fragment whose result goes to the callback (the OCA and conditions screens). */
    @Override
    public androidx.activity.result.ActivityResultLauncher registerForActivityResult(
            androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> resultCallback) {
        return m_fragment.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), resultCallback);
    }

    /** The ticket's dialogs that ask before the staged OCA group (216) or the conditions (208) are discarded. */
    @Override
    public void showOcaRemoveDialog() {
        m_fragment.showOcaRemoveDialog();
    }

    @Override
    public void showOrderConditionsRemoveDialog() {
        m_fragment.showOrderConditionsRemoveDialog();
    }

    /** Dialog 209: the OCA and conditions rows need the order's account first. */
    @Override
    public void showAccountNotSelectedDialog() {
        m_fragment.showAccountNotSelectedDialog();
    }

    /** The ticket's subscription; null without a fragment. */
    public BaseOrderEditSubscription getSubscription() {
        return m_fragment != null ? m_fragment.getSubscription() : null;
    }
}
