package cylerel.activity.ibkey;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ib.ibkey.model.IbKeyBaseTransactionModel;

/**
 * Runs one IB Key flow inside its host fragment: it shows the flow's pages in the host's child
 * fragment manager and binds them to the flow's transaction model while the host is resumed.
 */
public abstract class IbKeyFragmentController {
    private final IbKeyHostFragment<?, ?> m_hostFragment;
    private final int m_requestCode;

    public IbKeyFragmentController(Bundle savedInstanceState, IbKeyHostFragment<?, ?> hostFragment, int requestCode) {
        m_hostFragment = hostFragment;
        m_requestCode = requestCode;
    }

    public IbKeyHostFragment<?, ?> getHostFragment() {
        return m_hostFragment;
    }

    public int requestCode() {
        return m_requestCode;
    }

    /** The flow's model, or null for a flow without one. */
    public abstract IbKeyBaseTransactionModel getValidModel();

    /** The prefix of the flow's transaction ids (registered with IbKeyBaseTransactionModel.registerType). */
    public abstract String transactionIdPrefix();

    public abstract void bindToModel();

    public abstract void unbindFromModel();

    /** Shows the flow's first page, or picks up the restored one, in the host's child fragments. */
    public abstract void start(FragmentManager fragmentManager, Bundle savedInstanceState);
}
