/*
 * Creating the view asks the subscription for a preview at once. ImpactCurrencyConverterActivity
 * later calls updatePreview or previewFailed. These switch visibility between the progress,
 * preview text, error text and submit views. Submit disables itself and calls submit on the
 * subscription. onDestroyView clears the view fields, and both callbacks return without effect
 * when there is no view.
 */
package cylerel.impact.converter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

import orders.preview.OrderPreviewMessage;

/**
 * Bottom sheet with the preview of the conversion order, which it asks for when it opens. It shows
 * progress until ImpactCurrencyConverterActivity hands it the preview (updatePreview) or the
 * failure (previewFailed); Submit sends the order.
 */
public class ImpactConverterPreviewBottomSheetDialog extends TwsBottomSheetDialogFragment {

    private View m_progress;
    private TextView m_previewText;
    private TextView m_errorText;
    private View m_submit;

    public static ImpactConverterPreviewBottomSheetDialog newInstance() {
        return new ImpactConverterPreviewBottomSheetDialog();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.impact_converter_preview_bottom_sheet, container, false);
        m_progress = view.findViewById(R.id.preview_progress);
        m_previewText = view.findViewById(R.id.preview_text);
        m_errorText = view.findViewById(R.id.preview_error);
        m_submit = view.findViewById(R.id.submit_button);
        m_submit.setOnClickListener(v -> {
            // Disabled before submitting so a second tap can't send the order again; nothing in
            // this sheet enables it again.
            m_submit.setEnabled(false);
            subscription().submit();
        });
        // The view fields are set before this call, so a response that arrives during it already
        // finds them.
        subscription().preview();
        return view;
    }

    private ImpactConverterSubscription subscription() {
        return ((ImpactCurrencyConverterActivity) requireActivity()).getSubscription();
    }

    /**
     * Shows the preview; a response that did not succeed shows as a failure.
     */
    public void updatePreview(OrderPreviewMessage.OrderPreviewMessageResponse response) {
        // A null or unsuccessful response takes the failure path with the general message.
        if (response == null || !response.isSucceeded()) {
            previewFailed(null);
            return;
        }
        // With no view, the fields are null and there is nothing to update.
        if (m_progress == null) {
            return;
        }
        m_progress.setVisibility(View.GONE);
        m_errorText.setVisibility(View.GONE);
        final java.util.List<String> amount = response.amount();
        // Without an amount list the raw JSON payload is shown; otherwise the list's first three
        // entries fill the formatted preview text.
        m_previewText.setText(amount == null ? response.jsonPayload()
                : L.getString(R.string.IMPACT_CONVERTER_PREVIEW_TEXT, amount.get(0), amount.get(1), amount.get(2)));
        m_previewText.setVisibility(View.VISIBLE);
        m_submit.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the failure message; null shows a general one.
     */
    public void previewFailed(String msg) {
        // The fields are null once the view is destroyed, so the failure can't be shown then.
        if (m_progress == null) {
            return;
        }
        m_progress.setVisibility(View.GONE);
        m_previewText.setVisibility(View.GONE);
        m_submit.setVisibility(View.GONE);
        m_errorText.setText(msg != null ? msg : L.getString(R.string.IMPACT_CONVERTER_PREVIEW_FAILED));
        m_errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        m_progress = null;
        m_previewText = null;
        m_errorText = null;
        m_submit = null;
        super.onDestroyView();
    }
}
