/*
 * Builds the dialog's state from parameters saved under a fixed key and exposes it as one
 * StateFlow for the UI to collect. The checkbox and button handlers replace the state with copies.
 * A button click sets a dismiss event, which the UI acknowledges through
 * dismissTwsDialogEventReceived.
 */
package utils.dialog

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import cylerel.shared.interfaces.SharedFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class TwsDialogFragmentViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val dialogId: String
    private val viewState: MutableStateFlow<TwsDialogFragmentViewState>

    init {
        // Creation fails at once if the params were not put into saved state under this key.
        val params =
            savedStateHandle.get<TwsDialogFragmentParams>("TWS_DIALOG_FRAGMENT_PARAMS")
                ?: throw RuntimeException("TwsDialogFragmentParams must be provided!")

        dialogId = params.id
        viewState = MutableStateFlow(
            TwsDialogFragmentViewState(
                isNeverShowAgainChecked = false,
                isSuppressible = params.isSuppressible,
                title = params.dialogTitle,
                desc = params.desc,
                okText = params.okText,
                cancelText = params.cancelText,
                alternativeOkColorAttr = params.alternativeOkColorAttr,
                dismissTwsDialogEvent = null,
                alternativeSuppressText = params.alternativeSuppressText
            )
        )
    }

    fun getFlow(): Flow<TwsDialogFragmentViewState> {
        return viewState
    }

    fun neverShowAgainCheckChanged(isChecked: Boolean) {
        if (viewState.value.isSuppressible) {
            viewState.value = viewState.value.copy(isNeverShowAgainChecked = isChecked)
        }
    }

    fun onCancelClicked() {
        viewState.value = viewState.value.copy(
            dismissTwsDialogEvent = DismissTwsDialogEvent(0)
        )
    }

    fun onOkClicked() {
        // Suppression is stored under the dialog id only when the dialog allows it and the box is
        // checked; Cancel never stores it.
        if (viewState.value.isSuppressible && viewState.value.isNeverShowAgainChecked) {
            SharedFactory.getPersistentStorage().suppressDialog(dialogId)
        }
        viewState.value = viewState.value.copy(
            dismissTwsDialogEvent = DismissTwsDialogEvent(1)
        )
    }

    fun dismissTwsDialogEventReceived() {
        // Mutates the current state object instead of assigning a copy, so the flow emits nothing
        // and collectors see the cleared event only with the next update.
        viewState.value.dismissTwsDialogEvent = null
    }
}
