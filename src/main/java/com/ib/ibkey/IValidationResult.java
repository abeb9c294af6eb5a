package com.ib.ibkey;

/**
 * The result of checking a value typed into an IB Key screen: valid, or the error text to show at
 * the field.
 */
public interface IValidationResult {
    boolean valid();

    /** The text shown at the field when the value is not valid. */
    String errorMessage();
}
