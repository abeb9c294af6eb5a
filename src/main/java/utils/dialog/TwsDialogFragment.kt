/*
 * Shows a confirmation dialog with a title, an optional description, OK and Cancel buttons and an
 * optional "never show again" checkbox, all built from TwsDialogFragmentParams. Callers go through
 * tryShowIfNotSuppressed, which checks persistent storage and reuses any fragment already
 * registered under the tag. Clicks and checkbox changes go to the view model, and its flow of view
 * states drives render, which redraws the views. When a state carries a dismiss event, render
 * posts a fragment result keyed by the fragment's tag, with the result code and the caller's extra
 * bundle, then reports the event and dismisses.
 */
package utils.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cylerel.shared.R
import cylerel.shared.activity.launcher.BaseDialogFragment
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.util.BaseUIUtil
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Simple dialog to show title and desc, and additional option: "Don't show again"
 */
class TwsDialogFragment : BaseDialogFragment() {
    private lateinit var viewModel: TwsDialogFragmentViewModel

    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var cbNeverShowAgain: CheckBox
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView

    companion object {

        /**
         * The same key holds the caller's extra bundle in both the arguments and the result, so it
         * is handed back unchanged to whoever listens for the result.
         */
        const val EXTRA = "EXTRA" // co-processed by params and return code - see respective keys

        // params
        const val TWS_DIALOG_FRAGMENT_PARAMS = "TWS_DIALOG_FRAGMENT_PARAMS"

        // return code
        const val TWS_DIALOG_FRAGMENT_RESULT_CODE = "TWS_DIALOG_FRAGMENT_RESULT_CODE"

        // possible return codes
        const val RESULT_CODE_CANCEL = 0
        const val RESULT_CODE_OK = 1

        @JvmStatic
        fun newInstance(params: TwsDialogFragmentParams, extra: Bundle? = null): TwsDialogFragment {
            return TwsDialogFragment().apply {
                arguments = bundleOf(
                    TWS_DIALOG_FRAGMENT_PARAMS to params
                ).also { it.putBundle(EXTRA, extra) }
            }
        }

        /**
         * Returns true when the dialog is shown or already present, and false when it was
         * suppressed.
         */
        fun tryShowIfNotSuppressed(fragmentManager: FragmentManager,
                                   params: TwsDialogFragmentParams,
                                   fragmentTag: String,
                                   extra: Bundle? = null) =
            tryShowIfNotSuppressedGetFragment(fragmentManager, params, fragmentTag, extra) != null

        fun tryShowIfNotSuppressedGetFragment(fragmentManager: FragmentManager,
                                              params: TwsDialogFragmentParams,
                                              fragmentTag: String,
                                              extra: Bundle? = null): TwsDialogFragment? {
            // Storage is consulted only for suppressible params, so a dialog with isSuppressible
            // false is shown even if its id was suppressed earlier.
            return if (params.isSuppressible &&
                SharedFactory.getPersistentStorage().isDialogSuppressed(params.id)) {
                null
            } else {
                // Reusing a fragment found under the tag avoids showing a second copy, for example
                // when the first was restored after a configuration change.
                var fragment = fragmentManager.findFragmentByTag(fragmentTag)
                if (fragment == null) {
                    fragment = newInstance(params, extra)
                    fragment.show(fragmentManager, fragmentTag)
                }
                fragment as TwsDialogFragment
            }
        }
    }

    override fun logPrefix(): String {
        return "Tws Dialog"
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Passing the arguments as the factory's default args lets the view model read the params
        // from its SavedStateHandle.
        viewModel = ViewModelProvider(this, SavedStateViewModelFactory(
            requireActivity().application, this, arguments
        )).get(TwsDialogFragmentViewModel::class.java)
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tws_dialog_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside touches do not close the dialog, so it is closed through the OK
        // and Cancel buttons, which post a result code.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun assignViewReferences(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvDesc = view.findViewById(R.id.tvDesc)
        cbNeverShowAgain = view.findViewById(R.id.cbNeverShowAgain)
        tvCancel = view.findViewById(R.id.tvCancel)
        tvOk = view.findViewById(R.id.tvOk)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        assignViewReferences(view)

        // Collection stops while the view is below STARTED and restarts when it returns;
        // collectLatest cancels a render still running when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getFlow().collectLatest { state -> render(state) }
            }
        }
        tvOk.setOnClickListener { viewModel.onOkClicked() }
        tvCancel.setOnClickListener { viewModel.onCancelClicked() }
        cbNeverShowAgain.setOnCheckedChangeListener { _, isChecked ->
            viewModel.neverShowAgainCheckChanged(isChecked)
        }
    }

    private fun render(state: TwsDialogFragmentViewState) {
        if (state.dismissTwsDialogEvent != null) {
            // The result is keyed by this fragment's tag, so listeners must register with the tag
            // passed to show; without a tag, nothing is posted or dismissed.
            val tag = this.tag ?: return
            val result = bundleOf(
                    TWS_DIALOG_FRAGMENT_RESULT_CODE to state.dismissTwsDialogEvent!!.resultCode,
            )
            result.putBundle(EXTRA, arguments?.getBundle(EXTRA))
            parentFragmentManager.setFragmentResult(tag, result)
            // Reports the event as handled before the dialog is dismissed.
            viewModel.dismissTwsDialogEventReceived()
            dismiss()
        }

        tvTitle.text = state.title
        // A null desc hides the description row completely.
        tvDesc.visibility = if (state.desc != null) View.VISIBLE else View.GONE
        tvDesc.text = state.desc
        cbNeverShowAgain.visibility = if (state.isSuppressible) View.VISIBLE else View.GONE
        cbNeverShowAgain.isChecked = state.isNeverShowAgainChecked
        // Without alternative text, the checkbox keeps the label from the layout.
        state.alternativeSuppressText?.let { cbNeverShowAgain.text = it }
        // Once "never show again" is checked, Cancel is hidden and only OK remains.
        tvCancel.visibility = if (state.isNeverShowAgainChecked) View.GONE else View.VISIBLE
        tvCancel.text = state.cancelText
        tvOk.text = state.okText
        // Falls back to the theme's fg_primary color when no alternative attribute is given.
        tvOk.setTextColor(BaseUIUtil.getColorFromTheme(
            tvOk.context, state.alternativeOkColorAttr ?: R.attr.fg_primary)
        )
    }
}
