/*
 * Base screen for a single trade's details. On creation it reads the execId, the entered time and
 * the liquidation flag from the intent, reuses a located subscription or builds one through
 * createSubscription, and inflates the subclass layout. Trade data arrives through the two
 * onTradeDetails overloads, which ignore null data or calls made while paused or destroyed, and
 * pass the liquidation flag on to the subclass UI hooks. onLqtClicked opens dialog 178 and then
 * either requests a CQE message, whose answer returns via onCqeSucceeded or onCqeFailed, or clears
 * the dialog's loading state at once.
 */
package cylerel.activity.trades;

import android.app.Dialog;
import android.os.Bundle;

import com.connection.util.BaseUtils;

import control.Record;

import cqe.CQEManager;
import cqe.CqeServiceResponse;

import crypto.ContractClarificationManager;
import crypto.ContractClarificationOrigin;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.msg.CqeDialog;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.table.TableAdapter;

import java.util.List;

import orders.OrderStatusRecord;

import trades.Trade;

import ws.services.AggTradeDataService;

public abstract class BaseTradeDetailsActivity<T extends TradeDetailsSubscription> extends BaseActivity<T> {

	/**
	 * Set when dialog 178 is created; the CQE callbacks touch it only when it exists.
	 */
	private CqeDialog m_cqeDialog;
	
	/**
	 * Read once from the intent in onCreateGuarded and passed to every onTradeDetailsUi call.
	 */
	private boolean m_liquidationTrade;
	
	/**
	 * Located or created in onCreateGuarded; getSubscription returns this field rather than
	 * looking the subscription up again.
	 */
	private T m_tradeSubscription;

	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionMgr.TRADE_DETAILS;
	}

	public abstract T createSubscription(String execId, String enteredTime );

    @Override
    public T getSubscription() {
        return m_tradeSubscription;
    }

	@Override
	public void onCreateGuarded(Bundle savedInstanceState) {
		T subscription = (T) locateSubscription();

		// Defaults to false when the intent lacks the extra.
		m_liquidationTrade = getIntent().getBooleanExtra( "cylerel.trade.liquidation", false );
		
		final String execId =  getIntent().getStringExtra( "cylerel.trade.execId");
		final String enteredTime =  getIntent().getStringExtra( "cylerel.trade.time");
		
		// createSubscription runs only when no subscription was located; execId and enteredTime
		// are null if the intent lacks those extras.
		m_tradeSubscription = subscription == null ? createSubscription( execId, enteredTime  ) : subscription;
		
		setContentView(contentViewId());

		TwsToolbar toolbar = getTwsToolbar();
		if (null != toolbar) {
			// The toolbar navigation button finishes the activity directly instead of going
			// through back handling.
			toolbar.getNavigationView().setOnClickListener(view -> finish());
		}
	}

	public abstract int contentViewId();

	@Override
	public boolean isTransparent() {
	  return true;
	}

	@Override
	public boolean supportsTheming() {
	  return true;
	}

	@Override
	public boolean supportsTooltips() {
	  return true;
	}
	
	@Override
	public Dialog onCreateDialog(final int id, Bundle args) {
	  // Dialog 178 explains a liquidation trade. It starts from the default explanation text plus
	  // the subscription's current CQE response, and its callback removes the dialog so that a
	  // later showDialog(178) builds a fresh one.
	  if (id == 178) {
        String explainLqdTradeMessage = L.getString(R.string.LIQUIDATION_TRADE_DEFAULT_EXPLANATION);

        m_cqeDialog = CqeDialog.createDefaultCqeDialog(
              this,
              explainLqdTradeMessage,
              m_tradeSubscription.cqeResponse(),
              () -> removeDialog(id));
        m_cqeDialog.setTitle(R.string.TRADE_LIQUIDATION_MESSAGE);
	    return m_cqeDialog;
	  }
	  return super.onCreateDialog( id, args );
	}

	public void addContractClarificationRow(final String clarificationType, final TableAdapter adapter, final List<TradeDetailColumn.BaseTradeRow> rows) {
        // A row is added only for a non-null clarification type that ContractClarificationManager allows
        // for the POSITION origin.
        if (BaseUtils.isNotNull(clarificationType)) {
            if (ContractClarificationManager.getInstance().canBeRequested(clarificationType, ContractClarificationOrigin.POSITION)) {
                final TradeDetailColumn.ContractClarificationRow row = new TradeDetailColumn.ContractClarificationRow(clarificationType);

                // When the clarification reports cleared, the row is removed from the adapter; the
                // adapter is refreshed in both cases.
                row.contractClarificationListener(contractClear -> {
                    if (contractClear) {
                        adapter.rows().remove(row);
                    }
                    adapter.notifyDataSetChanged();
                });

                // The row goes into the caller's list; the adapter's own rows are changed only
                // later, by the listener.
                rows.add(row);
            }
        }
    }

	public void onLqtClicked() {
      // showDialog builds the dialog through onCreateDialog the first time, so m_cqeDialog is
      // normally set before the branch below.
      showDialog(178);
      CQEManager cqeManager = CQEManager.getInstance();

      // When explain_liquidation_trades cannot be resolved, no request is sent and the dialog only
      // stops loading, keeping its default text.
      if (cqeManager.isPossibleToResolve("explain_liquidation_trades")) {
          m_tradeSubscription.requestCqeMessage(this);
      } else {
          if (m_cqeDialog != null) {
              m_cqeDialog.removeLoading();
          }
      }
	}

    public void onCqeFailed() {
        if (m_cqeDialog != null) {
            m_cqeDialog.removeLoading();
        }
    }

    public void onCqeSucceeded(CqeServiceResponse cqeResp) {
        if (m_cqeDialog != null) {
          m_cqeDialog.updateUi(cqeResp);
        }
    }


	public void onTradeDetails(final Trade trade) {
		// Data that arrives after pause or destroy is dropped, so the subclass UI is never updated
		// on a dead screen.
		if (trade == null || isPausedOrDestroyed() ) return;
		
		onTradeDetailsUi( trade, m_liquidationTrade );
	}

    public abstract void onTradeDetailsUi(final Trade trade, final boolean liquidationTrade) ;

	public void onTradeDetails(final AggTradeDataService.AggTradeData tradeData) {
        // Same guard as the Trade overload, applied to aggregated trade data.
        if (tradeData == null || isPausedOrDestroyed() ) return;

        onTradeDetailsUi( tradeData, m_liquidationTrade );
    }

    public abstract void updateFromRecord(Record record);

	public abstract void onTradeDetailsUi(final AggTradeDataService.AggTradeData tradeData, final boolean liquidationTrade) ;

	public abstract void onOrderStatusUpdate(OrderStatusRecord orderRecord, boolean isFail);

}
