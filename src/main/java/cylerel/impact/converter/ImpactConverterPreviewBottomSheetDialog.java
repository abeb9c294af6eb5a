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
 * Bottom sheet with the preview of the conversion order. It shows progress until
 * ImpactCurrencyConverterActivity hands it the preview (updatePreview) or the failure
 * (previewFailed).
 */
public class ImpactConverterPreviewBottomSheetDialog extends TwsBottomSheetDialogFragment {

    private View m_progress;
    private TextView m_previewText;
    private TextView m_errorText;

    public static ImpactConverterPreviewBottomSheetDialog newInstance() {
        return new ImpactConverterPreviewBottomSheetDialog();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.impact_converter_preview_bottom_sheet, container, false);
        m_progress = view.findViewById(R.id.preview_progress);
        m_previewText = view.findViewById(R.id.preview_text);
        m_errorText = view.findViewById(R.id.preview_error);
        return view;
    }

    /**
     * Shows the preview; a response that did not succeed shows as a failure.
     */
    public void updatePreview(OrderPreviewMessage.OrderPreviewMessageResponse response) {
        if (response == null || !response.isSucceeded()) {
            previewFailed(null);
            return;
        }
        if (m_progress == null) {
            return;
        }
        m_progress.setVisibility(View.GONE);
        m_errorText.setVisibility(View.GONE);
        m_previewText.setText(response.jsonPayload());
        m_previewText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the failure message; null shows a general one.
     */
    public void previewFailed(String msg) {
        if (m_progress == null) {
            return;
        }
        m_progress.setVisibility(View.GONE);
        m_previewText.setVisibility(View.GONE);
        m_errorText.setText(msg != null ? msg : L.getString(R.string.IMPACT_CONVERTER_PREVIEW_FAILED));
        m_errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        m_progress = null;
        m_previewText = null;
        m_errorText = null;
        super.onDestroyView();
    }
}
