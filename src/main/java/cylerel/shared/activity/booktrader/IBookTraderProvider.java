package cylerel.shared.activity.booktrader;

import android.app.Activity;
import android.content.Intent;

/**
 * The screen that hosts the book trader.
 */
public interface IBookTraderProvider {
    Activity getActivity();
    Intent getIntent();
    void startActivityRWMode(Intent intent);
}
