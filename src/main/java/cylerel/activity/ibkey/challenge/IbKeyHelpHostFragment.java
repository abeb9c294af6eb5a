/*
 * Hosts the help screen through an anonymous single-fragment controller that creates
 * IbKeyHelpFragment, has no model and does nothing on bind or unbind. Its transaction id prefix is
 * registered with IbKeyBaseTransactionModel once, when the class is initialized, and every
 * controller returns that same value.
 */
package cylerel.activity.ibkey.challenge;

import android.os.Bundle;

import com.ib.ibkey.model.IbKeyBaseTransactionModel;

import cylerel.activity.ibkey.IbKeyFragmentController;
import cylerel.activity.ibkey.IbKeyHostFragment;
import cylerel.activity.ibkey.IbKeySingleFragmentController;

/**
 * IbKeyHostFragment for {@link IbKeyHelpFragment}
 */
public class IbKeyHelpHostFragment extends IbKeyHostFragment<IbKeyFragmentController, IbKeyBaseTransactionModel> {
    /**
     * TransactionId prefix registered for the help flow.
     */
    private static final String TRANSACTION_PREFIX = IbKeyBaseTransactionModel.registerType("HLP");

    @Override
    public IbKeyFragmentController createController(Bundle savedInstanceState, int requestCode) {
        return new IbKeySingleFragmentController(savedInstanceState, this, requestCode) {
            @Override
            public IbKeyHelpFragment createFragment() {
                return new IbKeyHelpFragment();
            }

            @Override
            public IbKeyBaseTransactionModel getValidModel() {
                // The help flow has no model, so null stands in for a valid one.
                return null;
            }

            @Override
            public String transactionIdPrefix() {
                return TRANSACTION_PREFIX;
            }

            // With no model, binding and unbinding have nothing to do.
            @Override
            public void bindToModel() {
            }

            @Override
            public void unbindFromModel() {
            }
        };
    }
}
