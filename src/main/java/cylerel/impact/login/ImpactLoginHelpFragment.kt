/*
 * Builds a login help screen from the int arguments that createBundle stores: a title, a primary
 * button, two optional buttons and a body layout. onCreateViewGuarded inflates the shared shell
 * and puts the chosen body layout into its ViewStub. onViewCreatedGuarded then fills the labels,
 * hiding the title and the optional buttons whose stored resource id is 0. Button clicks go to
 * whatever listener the host has assigned, and clicks do nothing while it is null.
 */
package cylerel.impact.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import cylerel.activity.base.BaseFragment
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.i18n.L

abstract class ImpactLoginHelpFragment : BaseFragment<BaseSubscription>() {

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription {
        // Returns the same NULL_SUBSCRIPTION for every key and extra data, so this screen sets up
        // no subscription of its own.
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {}

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.impact_login_help_fragment, container, false)

        val contentViewStub = root.findViewById<ViewStub>(R.id.contentViewStub)

        // requireArguments throws if no bundle was attached, so hosts must pass one built by
        // createBundle; the layout resource has to be assigned before inflate is called.
        requireArguments().getInt(CONTENT).let { layoutId ->
            contentViewStub.layoutResource = layoutId
        }
        // A ViewStub can be inflated only once because it removes itself from its parent, so this
        // has to run once per created view.
        contentViewStub.inflate()

        return root
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()

        view.findViewById<TextView>(R.id.titleTextView).let { titleTextView ->
            val titleResId = args.getInt(TITLE)

            // A title of 0, which is also what getInt returns for a missing key, means no title,
            // so the view is removed from the layout.
            if (titleResId != 0) {
                titleTextView.text = L.getWhiteLabeledString(titleResId, "\${mobileTws}")
            } else {
                titleTextView.visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.primaryActionButton).let { button ->
            button.setText(args.getInt(PRIMARY_ACTION_BUTTON))

            button.setOnClickListener {
                // The listener is read at click time, so one assigned after the view is created
                // still receives clicks.
                listener?.onPrimaryActionButtonClicked()
            }
        }

        view.findViewById<TextView>(R.id.secondaryActionButton).let { button ->
            val titleResId = args.getInt(SECONDARY_ACTION_BUTTON)

            // createBundle defaults this id to 0, so callers that omit the secondary label get no
            // button and no click handler.
            if (titleResId != 0) {
                button.text = L.getWhiteLabeledString(titleResId, "\${mobileTws}")

                button.setOnClickListener {
                    listener?.onSecondaryActionButtonClicked()
                }
            } else {
                button.visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.tertiaryActionButton).let { button ->
            val titleResId = args.getInt(TERTIARY_ACTION_BUTTON)

            if (titleResId != 0) {
                button.text = L.getWhiteLabeledString(titleResId, "\${mobileTws}")

                button.setOnClickListener {
                    listener?.onTertiaryActionButtonClicked()
                }
            } else {
                button.visibility = View.GONE
            }
        }
    }

    /**
     * This is a plain field that is not saved in the arguments, so the host has to assign it again
     * whenever the fragment is recreated.
     */
    var listener: OnImpactLoginHelpFragmentListener? = null

    interface OnImpactLoginHelpFragmentListener {
        fun onPrimaryActionButtonClicked()
        fun onSecondaryActionButtonClicked()
        fun onTertiaryActionButtonClicked()
    }

    companion object {

        private const val TITLE = "ImpactLoginHelpFragment.title"

        private const val PRIMARY_ACTION_BUTTON = "ImpactLoginHelpFragment.primaryActionButton"

        private const val SECONDARY_ACTION_BUTTON = "ImpactLoginHelpFragment.secondaryActionButton"

        private const val TERTIARY_ACTION_BUTTON = "ImpactLoginHelpFragment.tertiaryActionButton"

        private const val CONTENT = "ImpactLoginHelpFragment.content"

        /**
         * For example, createBundle(titleId, okId, content = layoutId) stores 0 for both optional
         * buttons, so only the title, the primary button and the body are shown.
         */
        fun createBundle(@StringRes title: Int, @StringRes primaryActionButton: Int, @StringRes secondaryActionButton: Int = 0, @StringRes tertiaryActionButton: Int = 0, @LayoutRes content: Int): Bundle {
            return Bundle().apply {
                putInt(TITLE, title)
                putInt(PRIMARY_ACTION_BUTTON, primaryActionButton)
                putInt(SECONDARY_ACTION_BUTTON, secondaryActionButton)
                putInt(TERTIARY_ACTION_BUTTON, tertiaryActionButton)
                putInt(CONTENT, content)
            }
        }
    }
}
