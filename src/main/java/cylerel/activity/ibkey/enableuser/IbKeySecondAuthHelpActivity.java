package cylerel.activity.ibkey.enableuser;

import cylerel.activity.ibkey.challenge.IbKeyHelpActivity;

/**
 * The help on the IB Key second factor, opened from the second-factor screen of a DSA login: the
 * IB Key help.
 */
public class IbKeySecondAuthHelpActivity extends IbKeyHelpActivity {
}
