/*
 * Declares the callbacks a book trader screen supplies: building a row from a DataRow, running
 * work on the UI thread, and reacting to first update, order cancels, request failures, order
 * rules and table recentering.
 */
package amc.datamodel.booktrader;

import booktrader.DataRow;

import cylerel.shared.activity.booktrader.BookTraderLogic;

import utils.ArString;

public interface IBookTraderUIActions {
    BookTraderBaseRow createRow(DataRow dataRow);
    void runInUIThread(Runnable runnable);
    void onFirstUpdate();
    void cancelOrders(String text, ArString orderIds);
    void onRequestFailed(BookTraderLogic.FailReason reason);
    void onOrderRulesFailed(String orderRulesRequestError);
    void onOrderRules();
    void recenterTable(int centerInVisibleAreaRow);
}
