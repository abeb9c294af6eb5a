package cylerel.shared.ssoserver;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.BaseUIUtil;

/**
 * Runs an SSO page only for users who can use it: select() calls onProdUser() for a production
 * user. A paper-trading user, and an applicant whose account is not open yet, are told so in a
 * dialog instead; the applicant's dialog offers to complete the application.
 */
public abstract class SsoProdUserSelector {
    private static final String DIALOG_TAG = "SsoProdUserSelector";

    private final FragmentManager m_fragmentManager;

    public SsoProdUserSelector(FragmentManager fragmentManager) {
        m_fragmentManager = fragmentManager;
    }

    public void select() {
        if (Config.INSTANCE.isPaperTrading()) {
            onPaperUser();
        } else if (Control.instance().allowedFeatures().isApplicant()) {
            onApplicantUser();
        } else {
            onProdUser();
        }
    }

    public abstract void onProdUser();

    public void onPaperUser() {
        showDialog(false);
    }

    public void onApplicantUser() {
        showDialog(true);
    }

    public FragmentManager fragmentManager() {
        return m_fragmentManager;
    }

    private void showDialog(boolean applicant) {
        if (m_fragmentManager.isStateSaved() || m_fragmentManager.findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        NotForThisUserDialog dialog = new NotForThisUserDialog();
        Bundle args = new Bundle();
        args.putBoolean(NotForThisUserDialog.APPLICANT, applicant);
        dialog.setArguments(args);
        dialog.show(m_fragmentManager, DIALOG_TAG);
    }

    /**
     * Tells a paper or applicant user that the page is for production accounts; for an applicant
     * the positive button opens the page to complete the application.
     */
    public static class NotForThisUserDialog extends DialogFragment {
        static final String APPLICANT = "applicant";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = requireActivity();
            boolean applicant = requireArguments().getBoolean(APPLICANT);
            if (applicant) {
                return BaseUIUtil.createDialogBuilder(activity)
                        .setMessage(R.string.COMPLETE_APPLICATION_TO_USE)
                        .setPositiveButton(R.string.COMPLETE_APPLICATION, (d, w) -> AssoAuthenticator.openCompleteApplicationSsoOrHttpsUrl(activity))
                        .setNegativeButton(R.string.CANCEL, null)
                        .create();
            }
            return BaseUIUtil.createDialogBuilder(activity)
                    .setMessage(R.string.NOT_AVAILABLE_FOR_PAPER_ACCOUNT)
                    .setPositiveButton(R.string.OK, null)
                    .create();
        }
    }
}
