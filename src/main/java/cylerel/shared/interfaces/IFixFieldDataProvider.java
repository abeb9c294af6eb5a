/*
 * Supplies string values for a numeric FIX field from the given parameters. It has two forms: one
 * value for display and a separate one used for sorting.
 */
package cylerel.shared.interfaces;

import cylerel.shared.columnchooser.FixFieldDataProviderParams;

public interface IFixFieldDataProvider {
    String getFixValue(int fixField, FixFieldDataProviderParams fieldDataProviderParams);

    String getFixValueForSort(int fixField, FixFieldDataProviderParams fieldDataProviderParams);
}
