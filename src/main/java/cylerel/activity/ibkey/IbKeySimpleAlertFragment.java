package cylerel.activity.ibkey;

/**
 * The plain IB Key alert page, with the arguments of IbKeyAlertFragment.createFragmentBundle.
 */
public class IbKeySimpleAlertFragment extends IbKeyAlertFragment {
}
