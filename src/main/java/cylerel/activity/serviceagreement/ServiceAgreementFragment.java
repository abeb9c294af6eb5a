package cylerel.activity.serviceagreement;

import androidx.fragment.app.Fragment;

/**
 * The service agreement page that ServiceAgreementActivity hosts; its content is not part of
 * this program, so it shows nothing.
 */
public class ServiceAgreementFragment extends Fragment {
}
