/*
 * Portfolio table model contract that exposes the table, lets callers run work on the UI thread
 * directly or queued, and receives portfolio notifications.
 */
package amc.datamodel.portfolio;

import cylerel.shared.ui.table.BaseTableModel;

public interface IBasePortfolioTableModel {

	public BaseTableModel tableModel();

	public void runInUIThreadQueued(Runnable runnable);

	public void runInUIThread(Runnable runnable);

	public void onPortfolio();

}
