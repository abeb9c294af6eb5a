package control;

import contract.ConidEx;
import contract.SecType;

/** Gives a contract's id with exchange and its security type. */
public interface IConidExSecTypeProvider {
    ConidEx conidExchObj();

    SecType secTypeObj();
}
