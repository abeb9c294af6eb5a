package cylerel.shared.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cqe.CqeServiceResponse;

import cylerel.app.R;

/**
 * A message dialog whose text comes from a CQE service: it shows a default text and a loading
 * indicator until the service answers (updateUi) or can't (removeLoading).
 */
public class CqeDialog extends AlertDialog {
    private final TextView m_text;
    private final ProgressBar m_loading;

    private CqeDialog(Activity activity, String defaultText) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        m_text = new TextView(activity);
        m_text.setText(defaultText);
        m_loading = new ProgressBar(activity);
        content.addView(m_text);
        content.addView(m_loading);
        setView(content);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.OK), (dialog, which) -> dismiss());
    }

    /**
     * The dialog with the default text; with a response already at hand it shows the response's
     * text and no loading. onDismiss runs when the dialog goes.
     */
    public static CqeDialog createDefaultCqeDialog(Activity activity, String defaultText, CqeServiceResponse response,
                                                  Runnable onDismiss) {
        CqeDialog dialog = new CqeDialog(activity, defaultText);
        if (response != null) {
            dialog.updateUi(response);
        }
        dialog.setOnDismissListener(d -> onDismiss.run());
        return dialog;
    }

    /**
     * The dialog of an order the server refused: the refusal's text until the CQE service
     * explains it. onDismiss runs when the dialog goes.
     */
    public static CqeDialog createOrderFailCqeDialog(Activity activity, String defaultText, CqeServiceResponse response,
                                                     Runnable onDismiss, orders.OrderFailResponse failResponse) {
        return createDefaultCqeDialog(activity, defaultText, response, onDismiss != null ? onDismiss : () -> { });
    }

    /** The service gave no answer: the default text stays. */
    public void removeLoading() {
        m_loading.setVisibility(View.GONE);
    }

    /** Shows the service's answer. */
    public void updateUi(CqeServiceResponse response) {
        if (response.text() != null) {
            m_text.setText(response.text());
        }
        removeLoading();
    }
}
