package cylerel.activity.melneno.restapiwebapp.posttrade;

import android.os.Bundle;

import contract.ConidEx;

import cylerel.activity.melneno.restapiwebapp.WebAppOfTypeFragment;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * Part of the post-trade screen: the POST_TRADE web app for the traded contract.
 */
public class PostTradeWebAppFragment extends WebAppOfTypeFragment {

    /**
     * Arguments naming the contract, as the init data of the web app.
     */
    public static Bundle createBundle(ConidEx conidEx) {
        return createArguments(RestWebAppType.POST_TRADE, new RestWebAppDataHolder().conidExStr(conidEx.toString()));
    }
}
