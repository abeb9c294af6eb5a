package com.ib.ibkey.model;

import com.ib.ibkey.IIbKeyFieldValidator;

/** The app's top-level IB Key model, shared by the transaction models of the IB Key screens. */
public abstract class IbKeyMainModel {
    public abstract IIbKeyFieldValidator validator();

    private WelcomeModel m_welcomeModel;

    /** The welcome flow's model of the transaction: the one kept, or a new one for another id. */
    public WelcomeModel getWelcomeModel(String transactionId) {
        if (m_welcomeModel == null || !m_welcomeModel.checkIdAndDestroyIfNeeded(transactionId)) {
            m_welcomeModel = new WelcomeModel(this, transactionId);
        }
        return m_welcomeModel;
    }
}
