package cylerel.impact.converter;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import command.ICommand;

import contract.ContractMessage;
import contract.TypeGroupObject;

import control.Control;

import cylerel.activity.converter.BaseConverterSubscription;
import cylerel.activity.selectcontract.QueryContractSubscription;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.BaseConfirmationDialogData;
import cylerel.shared.i18n.L;

import fxconversion.AvailableCurrenciesDataManager;
import fxconversion.CurrencyBalance;

import java.util.ArrayList;
import java.util.List;

import messages.MessageProxy;
import messages.tags.FixTags;

import orders.ConfirmOrderRequest;
import orders.CreateOrderRequest;
import orders.IOrderSubmitResponseProcessor;
import orders.OrderFailResponse;
import orders.OrderSubmitCommand;
import orders.OrderSubmitMessage;
import orders.OrderTypeToken;
import orders.preview.IOrderPreviewDataProcessor;
import orders.preview.OrderPreviewCommand;
import orders.preview.OrderPreviewMessage;

/**
 * State of the Impact currency converter across its steps: the currencies that can be converted
 * to and from, the chosen pair, the amounts entered and whether the conversion order was
 * submitted. ImpactCurrencyConverterActivity picks the step to show from it. A conversion is a
 * market order of the currency pair against the account's base currency (e.g. AUD.USD, found by
 * the contract search), in units of the other currency: buying it converts base currency to the
 * other, selling it the other way; preview and submit go to the server as for any order.
 */
public class ImpactConverterSubscription extends BaseConverterSubscription {

    /** True once the conversion order is submitted; the activity then shows the post-trade step. */
    public boolean m_orderSubmitted;

    private final List<CurrencyBalance> m_toCurrenciesSupported = new ArrayList<>();
    private final List<CurrencyBalance> m_fromCurrenciesSupported = new ArrayList<>();
    private CurrencyBalance m_toCurrency;
    private CurrencyBalance m_fromCurrency;
    private String m_fromAmount;
    private String m_toAmount;
    /** The server's question about the conversion order, which dialog 13 asks the user. */
    private BaseConfirmationDialogData m_confirmation;

    public ImpactConverterSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    protected void onSubscribe() {
        AvailableCurrenciesDataManager.getOrRequestAvailableCurrenciesForBaseCurrency(new AvailableCurrenciesDataManager.AvailableCurrencyCallback() {
            @Override
            public void done(List<?> result) {
                runOnUIThread(() -> {
                    m_toCurrenciesSupported.clear();
                    for (Object name : result) {
                        m_toCurrenciesSupported.add(new CurrencyBalance(String.valueOf(name), null));
                    }
                    final Activity activity = activity();
                    if (activity instanceof ImpactCurrencyConverterActivity) {
                        ((ImpactCurrencyConverterActivity) activity).currencyPairListenerForTo().receivedCurrencies();
                        ((ImpactCurrencyConverterActivity) activity).currencyPairListenerForFrom().receivedCurrencies();
                    }
                });
            }

            @Override
            public void fail(String error) {
                logger().err(".onSubscribe: no currencies: " + error);
                runOnUIThread(() -> {
                    final Activity activity = activity();
                    if (activity != null) {
                        Toast.makeText(activity, error != null ? error : L.getString(R.string.UNKNOWN_ERROR), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Previews the conversion of the amounts entered: the activity's preview sheet gets the
     * server's preview, or the reason there is none.
     */
    public void preview() {
        withOrder(request -> {
            final OrderPreviewMessage message = new OrderPreviewMessage();
            request.toMessage(message);
            Control.instance().sendMessage(message, new OrderPreviewCommand(new IOrderPreviewDataProcessor() {
                @Override
                public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse response) {
                    runOnUIThread(() -> converterActivity(activity -> activity.showPreviewBottomSheet(response)));
                }

                @Override
                public void fail(String msg, OrderFailResponse response) {
                    previewFailed(msg);
                }

                @Override
                public void failOnTimeout(String msg) {
                    previewFailed(msg);
                }
            }));
        });
    }

    /**
     * Submits the conversion order; once the server took it, the converter shows its post-trade
     * step.
     */
    public void submit() {
        withOrder(request -> Control.instance().sendMessage(OrderSubmitMessage.createRequest(request), new OrderSubmitCommand(new IOrderSubmitResponseProcessor() {
            @Override
            public void fail(String orderMessage, OrderFailResponse orderFailResponse) {
                previewFailed(orderMessage);
            }

            @Override
            public void failOnTimeout() {
                previewFailed(null);
            }

            @Override
            public void onConfirmation(ConfirmOrderRequest confirmationRequest) {
                m_confirmation = BaseConfirmationDialogData.forQuestion(confirmationRequest, this);
                runOnUIThread(() -> converterActivity(activity -> {
                    activity.removeDialog(13);
                    activity.showDialog(13);
                }));
            }

            @Override
            public void onOrderSubmitted(OrderSubmitMessage orderSubmitMessage) {
                runOnUIThread(() -> {
                    m_orderSubmitted = true;
                    converterActivity(ImpactCurrencyConverterActivity::loadWorkflowElementFragment);
                });
            }
        })));
    }

    /**
     * Builds the order of the pair (base currency against the other of the two chosen), found by
     * the contract search, and hands it on; a pair without the base currency, an amount missing
     * in the other currency or a pair the server does not know fails the preview.
     */
    private void withOrder(java.util.function.Consumer<CreateOrderRequest> then) {
        final String base = AvailableCurrenciesDataManager.baseCurrency();
        final boolean buy = m_fromCurrency != null && m_fromCurrency.name().equals(base);
        final CurrencyBalance other = buy ? m_toCurrency : m_fromCurrency;
        final String amount = buy ? m_toAmount : m_fromAmount;
        final boolean toBase = m_toCurrency != null && m_toCurrency.name().equals(base);
        if (other == null || (!buy && !toBase) || other.name().equals(base)) {
            previewFailed(L.getString(R.string.IMPACT_CONVERTER_BASE_PAIR_ONLY, base));
            return;
        }
        final double quantity;
        try {
            quantity = Double.parseDouble(amount);
        } catch (NumberFormatException | NullPointerException e) {
            previewFailed(L.getString(R.string.IMPACT_CONVERTER_ENTER_AMOUNT, other.name()));
            return;
        }
        final String pair = other.name() + "." + base;
        Control.instance().sendMessage(ContractMessage.createRequest(pair, ContractMessage.SearchBy.SYMBOL, pair, null, "*", null), new ICommand() {
            @Override
            public void process(MessageProxy message) {
                for (TypeGroupObject found : QueryContractSubscription.parseResults(FixTags.SEARCH_RESULTS.fromStream(message.idMap()))) {
                    if (pair.equals(found.symbol())) {
                        then.accept(CreateOrderRequest.createBasicOrderRequest(Control.instance().account().accountCode(),
                                found.conidEx().conIdExchange(), quantity, null, null, null, OrderTypeToken.MARKET, buy ? 'B' : 'S',
                                Double.MAX_VALUE, Double.MAX_VALUE, null, null, "DAY", null, null, null, null, false));
                        return;
                    }
                }
                previewFailed(null);
            }

            @Override
            public void fail(String reason) {
                previewFailed(reason);
            }

            @Override
            public void failOnTimeout() {
                previewFailed(null);
            }
        });
    }

    private void previewFailed(String msg) {
        runOnUIThread(() -> converterActivity(activity -> activity.showPreviewBottomSheetError(msg)));
    }

    private void converterActivity(java.util.function.Consumer<ImpactCurrencyConverterActivity> action) {
        final Activity activity = activity();
        if (activity instanceof ImpactCurrencyConverterActivity) {
            action.accept((ImpactCurrencyConverterActivity) activity);
        }
    }

    @Override
    protected void onUnsubscribe() {
    }

    /** The currencies the user can convert to. */
    public List<CurrencyBalance> toCurrenciesSupported() {
        return m_toCurrenciesSupported;
    }

    /** The currencies the user can convert from: those other than the one to convert to. */
    public List<CurrencyBalance> fromCurrenciesSupported() {
        m_fromCurrenciesSupported.clear();
        for (CurrencyBalance currency : m_toCurrenciesSupported) {
            if (m_toCurrency == null || !currency.name().equals(m_toCurrency.name())) {
                m_fromCurrenciesSupported.add(currency);
            }
        }
        return m_fromCurrenciesSupported;
    }

    /** The currency to convert to; null until chosen. */
    public CurrencyBalance toCurrency() {
        return m_toCurrency;
    }

    public void toCurrency(CurrencyBalance toCurrency) {
        m_toCurrency = toCurrency;
    }

    /** The currency to convert from; null until chosen. */
    public CurrencyBalance fromCurrency() {
        return m_fromCurrency;
    }

    public void fromCurrency(CurrencyBalance fromCurrency) {
        m_fromCurrency = fromCurrency;
    }

    /** The amount entered in the "from" currency; null when none. */
    public String fromAmount() {
        return m_fromAmount;
    }

    public void fromAmount(String fromAmount) {
        m_fromAmount = fromAmount;
    }

    /** The amount entered in the "to" currency; null when none. */
    public String toAmount() {
        return m_toAmount;
    }

    public void toAmount(String toAmount) {
        m_toAmount = toAmount;
    }

    /**
     * Clears both amounts, so the converter step opens empty.
     */
    public void resetFromToAmount() {
        m_fromAmount = null;
        m_toAmount = null;
    }

    /**
     * The dialog that asks the server's question about the submitted conversion order (dialog id
     * 13); null while there is none.
     */
    public Dialog confirmationDialog() {
        final Activity activity = activity();
        return m_confirmation != null && activity != null ? m_confirmation.createDialog(activity, 13, false) : null;
    }

    /**
     * The dialog that shows the conversion order's warning (dialog id 16); null, as the converter
     * keeps no warning: a submitted conversion goes on to its post-trade step.
     */
    public Dialog warningDialog() {
        return null;
    }
}
