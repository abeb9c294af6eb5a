package cylerel.activity.serviceagreement;

import androidx.fragment.app.Fragment;

/**
 * The service agreement warning that ServiceAgreementWarningActivity hosts; its content is not
 * part of this program, so it shows nothing.
 */
public class ServiceAgreementWarningFragment extends Fragment {
}
