package cylerel.activity.contractdetails;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import control.Record;

/**
 * The contract details screen as its buttons panel sees it.
 */
public interface IBaseButtonsPanelAdapterProvider {
    FragmentActivity getActivity();

    /** The panel holding the buy, sell and other buttons. */
    ViewGroup buttonsPanel();

    /** The record of the contract. */
    Record record();

    /** A button of the panel was tapped. */
    void onButtonClick(View button);
}
