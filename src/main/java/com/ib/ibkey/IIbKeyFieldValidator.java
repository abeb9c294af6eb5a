package com.ib.ibkey;

/**
 * Checks the values typed into IB Key screens. The app's main model supplies it; the screens that
 * validate fields use the app's implementation.
 */
public interface IIbKeyFieldValidator {
}
