package com.ib.ibkey.model;

/**
 * The model of the welcome screen's flow (ImpactWelcomeController): it runs no IB Key action of
 * its own; the screen's IB Key button hands on to the IB Key flows.
 */
public class WelcomeModel extends IbKeyBaseTransactionModel {
    public static final String TYPE = registerType("WLC");

    public WelcomeModel(IbKeyMainModel mainModel, String transactionId) {
        super(mainModel, transactionId);
    }

    @Override
    public String logPrefix() {
        return "Welcome";
    }
}
