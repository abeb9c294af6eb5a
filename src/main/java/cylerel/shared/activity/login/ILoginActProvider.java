package cylerel.shared.activity.login;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.connection.auth2.LoadedTokenDataList;

import cylerel.shared.ui.tooltip.Tooltip;

/**
 * The login screen as BaseLoginActLogic sees it: its views, its activity and its actions.
 */
public interface ILoginActProvider {

    <T extends View> T findViewById(int id);

    /**
     * True on the screen that upgrades a read-only session to full access, where the user and the
     * trading mode are already fixed.
     */
    boolean isFullAccessLogin();

    FragmentActivity getFragmentActivity();

    Activity getActivity();

    void showTooltip(Tooltip tooltip, View anchor);

    /**
     * Starts the paid login with the tokens to reuse, or with the typed name and password when
     * tokenParams is null.
     */
    void onPaidLoginClick(LoadedTokenDataList tokenParams);

    /**
     * Lets the user choose the OAuth (HSBC) region.
     */
    void showRegionSelector();
}
