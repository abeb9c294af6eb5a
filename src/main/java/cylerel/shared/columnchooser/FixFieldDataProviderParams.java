package cylerel.shared.columnchooser;

/**
 * Extra parameters a table passes along when it asks a row (IFixFieldDataProvider) for the value
 * of a column's fix field. Rows that need none ignore it.
 */
public class FixFieldDataProviderParams {
}
