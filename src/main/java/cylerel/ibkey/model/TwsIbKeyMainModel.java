package cylerel.ibkey.model;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.ibkey.challenge.IbKeyChallengeActivity;

/**
 * The app's IB Key model: entry points into the IB Key flows.
 */
public class TwsIbKeyMainModel {

    /**
     * The intent of the IB Key challenge screen, where the user authenticates with the PIN and
     * generates the response to a challenge.
     */
    public static Intent showIbKeyChallengeAuthenticate(Context context) {
        return new Intent(context, IbKeyChallengeActivity.class);
    }
}
