/*
 * Shows a single intro banner for the conditional orders feature, the OCA feature, or both.
 * updateConditions and updateOca record whether each feature is available and then call update.
 * update picks a combined, a single or no message from that state and from
 * OrderEntryIntro.canBeShown. The view changes run through invokeInUiThreadIfNeeded, so both
 * update methods may be called from any thread.
 */
package cylerel.shared.activity.orders;

import android.view.View;
import android.widget.TextView;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.OrderEntryIntro;
import cylerel.shared.util.BaseUIUtil;

public class OrderEntryIntroWrapper {
    public final View m_container;
    public final View m_close;
    public final TextView m_title;
    public final TextView m_text;
    public final Runnable m_condOrdersAction;
    public final Runnable m_ocaAction;
    /**
     * This flag is unboxed when the banner is clicked, so it must not be null.
     */
    public final Boolean m_closeOnClick;

    public boolean m_conditionsListAvailable = false;
    public boolean m_ocaAvailable = false;

    public OrderEntryIntroWrapper(View container, Runnable condOrdersAction, Runnable ocaAction, Boolean closeOnClick) {
        m_container = container;
        m_title = (TextView) container.findViewById(R.id.tvTitle);
        m_text = (TextView) container.findViewById(R.id.tvDesc);
        m_close = container.findViewById(R.id.ivClose);
        m_condOrdersAction = condOrdersAction;
        m_ocaAction = ocaAction;
        m_closeOnClick = closeOnClick;
    }

    public void updateConditions(boolean conditionsListAvailable) {
        m_conditionsListAvailable = conditionsListAvailable;
        update();
    }

    public void updateOca(boolean ocaAvailable){
        m_ocaAvailable = ocaAvailable;
        update();
    }

    public final void update(){
        boolean primaryVisible = m_conditionsListAvailable && OrderEntryIntro.CONDITIONAL_ORDERS.canBeShown();
        boolean secondaryVisible = m_ocaAvailable && OrderEntryIntro.OCA.canBeShown();
        int title, text;
        Runnable action;
        Runnable closeAction;
        if (primaryVisible && secondaryVisible) {
            title = R.string.INTRODUCING_OCA_AND_CONDITIONS;
            text = R.string.INTRODUCING_OCA_AND_CONDITIONS_DESC;
            // In the combined case, a banner click runs the OCA action, and closing marks both
            // intros closed.
            action = m_ocaAction;
            closeAction = () -> {
                OrderEntryIntro.CONDITIONAL_ORDERS.close();
                OrderEntryIntro.OCA.close();
            };
        } else if (primaryVisible) {
            title = OrderEntryIntro.CONDITIONAL_ORDERS.titleRes();
            text = OrderEntryIntro.CONDITIONAL_ORDERS.textRes();
            action = m_condOrdersAction;
            closeAction = OrderEntryIntro.CONDITIONAL_ORDERS::close;
        } else if (secondaryVisible) {
            title = OrderEntryIntro.OCA.titleRes();
            text = OrderEntryIntro.OCA.textRes();
            action = m_ocaAction;
            closeAction = OrderEntryIntro.OCA::close;
        } else {
            // With nothing to introduce, the banner is hidden, on the UI thread as below.
            BaseUIUtil.invokeInUiThreadIfNeeded(this::close);
            return;
        }
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
            m_container.setVisibility(View.VISIBLE);
            m_title.setText(L.getString(title));
            m_text.setText(BaseUIUtil.convertToStyledText(L.getString(text)));
            // The listeners are replaced on every update, so the close button and the banner
            // always act on the latest choice of message.
            m_close.setOnClickListener(v -> {
                close();
                closeAction.run();
            });
            m_container.setOnClickListener(v -> {
                // With m_closeOnClick set, a banner click hides the banner and marks the intro
                // closed before the action runs. Otherwise only the action runs.
                if (m_closeOnClick) {
                    close();
                    closeAction.run();
                }
                action.run();
            });
        });
    }

    public final void close(){
        // Only hides the view. Marking an intro as closed is done by the closeAction that the
        // listeners run.
        m_container.setVisibility(View.GONE);
    }
}
