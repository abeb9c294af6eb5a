/*
 * Shows a static help page. One of two help strings is chosen by AllowedFeatures.impactBuild() and
 * passed through CL's white-label tag substitution. The base class's HTML preprocessing then puts
 * it into a TextView whose links respond to taps.
 */
package cylerel.activity.ibkey.challenge;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import control.AllowedFeatures;

import cylerel.activity.ibkey.IbKeyBaseFragment;
import cylerel.app.R;
import cylerel.shared.i18n.L;

import lang.CL;

/**
 * UI for displaying {@link IbKeyHelpHostFragment} UI
 */
public class IbKeyHelpFragment extends IbKeyBaseFragment {

    /**
     * Empty body with no super call, so none of the base onCreateGuarded logic runs.
     */
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ibkey_help_fragment, container, false);
        final TextView content = (TextView) view.findViewById(R.id.contentTextView);
        final String message = CL.applyAllWhiteLabeledTags(L.getString(AllowedFeatures.impactBuild() ? R.string.IMPACT_IBKEY_HELP_DESCRIPTION : R.string.IBKEY_HELP_DESCRIPTION_2));
        preprocessHtmlAndSetText(content, message);
        final MovementMethod movementMethod = LinkMovementMethod.getInstance();
        // Without LinkMovementMethod the link spans from the HTML are drawn, but taps on them do
        // nothing.
        content.setMovementMethod(movementMethod);
        return view;
    }
}
