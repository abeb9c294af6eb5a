package com.ib.ibkey.model;

import com.ib.ibkey.IIbKeyFieldValidator;

/** The app's top-level IB Key model, shared by the transaction models of the IB Key screens. */
public abstract class IbKeyMainModel {
    public abstract IIbKeyFieldValidator validator();
}
