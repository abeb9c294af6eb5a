package cylerel.impact.portfolio.ia;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cylerel.activity.portfolio.IAOpener;
import cylerel.shared.interfaces.SharedFactory;

import java.util.HashMap;

import ssoserver.SsoAction;

import utils.S;

/**
 * Opens the IA pages: the invest page, for one advisor model or in general
 * (single sign-on, for the account the user picks).
 */
public final class IAPortfolioUtils {

    /**
     * Test switch: treat some fixed portfolio partitions as IA ones.
     */
    public static boolean s_simulateIaPartitions = false;

    private IAPortfolioUtils() {
    }

    /**
     * Opens the invest page of the IA model, from the screen on top.
     */
    public static void openInvest(String modelId) {
        final Activity activity = SharedFactory.topMostActivity();
        if (!(activity instanceof FragmentActivity)) {
            S.warning("IAPortfolioUtils.openInvest: no screen to open from");
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("model", modelId);
        IAOpener.INSTANCE.openIA((FragmentActivity) activity, SsoAction.IA_INVEST.copy().extraParams(params),
                SharedFactory.getClassProvider().getIAOpenActivity());
    }

    /**
     * Opens the IA invest page.
     */
    public static void openIA(Context context) {
        if (!(context instanceof FragmentActivity)) {
            S.warning("IAPortfolioUtils.openIA: no screen to open from");
            return;
        }
        IAOpener.INSTANCE.openIA((FragmentActivity) context, SsoAction.IA_INVEST.copy(),
                SharedFactory.getClassProvider().getIAOpenActivity());
    }
}
