package cylerel.activity.ibkey;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ib.factory.NamedLogger;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;
import com.ib.ibkey.model.IbKeyMainModel;
import com.ib.ibkey.model.IbKeyRecoveryMigrateManager;

import cylerel.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import cylerel.ibkey.model.TwsIbKeyMainModel;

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

    public final NamedLogger LOG = new NamedLogger(getClass().getSimpleName());

    /** The app's IB Key model, whose transaction models the flows use. */
    public IbKeyMainModel getMainModel() {
        return TwsIbKeyMainModel.instance();
    }

    /** The id of this flow's transaction: its prefix. */
    public String transactionId() {
        return transactionIdPrefix();
    }

    /**
     * IB Key is no longer activated here, but its keys are still on the device: opens the IB Key
     * recovery, which brings them back.
     */
    public static void startMigrationOrRecoveryIfNeeded(Context context) {
        if (IbKeyRecoveryMigrateManager.isRecoveryPossible()) {
            IbKeyRecoveryActivity.startIbKeyRecoveryActivity(context, false);
        }
    }
}
