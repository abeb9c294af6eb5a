/*
 * Subclasses supply the layout and button label. onViewCreated sets up the get_started button,
 * which closes the sheet and opens the complete-application URL, and then fills the argument list
 * through ArgumentsLogic. onDismiss marks the dialog as shown for a logged-in user and asks the
 * activity to check for feature intros, but only while that activity is alive.
 */
package cylerel.impact.dialogs.openaccount

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import control.Control
import cylerel.shared.R
import cylerel.shared.activity.alerts.AlertsDialogFactory
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.ui.TwsBottomSheetDialogFragment

/**
 * Bottom sheet that asks for complete customer application.
 */
abstract class ImpactBaseFinishApplicationBottomSheet : TwsBottomSheetDialogFragment() {

    /**
     * The layout is expected to contain get_started, plus the argumentRecyclerView and footnote
     * views that ArgumentsLogic.initUi looks up.
     */
    @LayoutRes
    abstract fun layoutId(): Int

    @StringRes
    abstract fun actionButtonLabel(): Int

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.get_started).apply {
            setText(actionButtonLabel())

            // The sheet is dismissed first, then the complete-application URL is opened from the
            // hosting activity.
            setOnClickListener {
                this@ImpactBaseFinishApplicationBottomSheet.dismiss()
                AssoAuthenticator.openCompleteApplicationSsoOrHttpsUrl(requireActivity())
            }
        }

        ArgumentsLogic.initUi(view)
    }

    /**
     * The activity steps are skipped when the activity is missing, destroyed or finishing, while
     * super.onDismiss runs in every case.
     */
    override fun onDismiss(dialog: DialogInterface) {
        activity
            ?.takeIf {
                it.isDestroyed.not()
                        && it.isFinishing.not()
            }?.let { activity ->
                Control.instance().apply {
                    // The shown flag is recorded only for a logged-in user.
                    if (isLoggedIn) {
                        isCompleteApplicationDialogShown(true)
                    }
                }

                // The feature intro check runs only for activities that implement
                // IFeatureIntroAwareActivity.
                if (activity is AlertsDialogFactory.IFeatureIntroAwareActivity) {
                    activity.checkFeatureIntro()
                }
            }
        super.onDismiss(dialog)
    }
}
