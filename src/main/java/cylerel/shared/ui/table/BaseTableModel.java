package cylerel.shared.ui.table;

import amc.table.BaseRowTableModel;

/**
 * The rows of a table screen; the screen's adapter redraws on its changes.
 */
public abstract class BaseTableModel extends BaseRowTableModel {
}
