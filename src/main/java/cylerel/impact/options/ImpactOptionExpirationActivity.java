/*
 * Lists the selected account's option and futures-option positions, grouped under their last
 * trading day, soonest first. Each resume starts a portfolio request and each pause cancels it, so
 * the list only updates while the screen is visible. Every portfolio message that reports success
 * rebuilds the whole list on the UI thread. Tapping a row opens the option exercise helper for
 * that position's contract.
 */
package cylerel.impact.options;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import command.IContinuousCommand;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.portfolio.PortfolioSubscription;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.util.BaseUIUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import portfolio.Position;

/**
 * The Impact option expiration screen: the selected account's option positions by expiry (their
 * last trading day, soonest first), as the server's portfolio lists them while the screen shows.
 * A position opens the option exercise helper for its contract.
 */
public class ImpactOptionExpirationActivity extends BaseActivity<BaseSubscription> {
    /**
     * Id of the live portfolio request, kept so onPauseGuarded can cancel it; null while paused.
     */
    private String m_requestId;
    private LinearLayout m_list;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final ScrollView scroll = new ScrollView(this);
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(m_list);
        setContentView(scroll);
    }

    /**
     * A new request is made on every resume, because onPauseGuarded cancels the previous one.
     */
    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Falls back to a null account when none is selected.
        final String account = Control.instance().account() != null ? Control.instance().account().accountOrAllocId() : null;
        // The requested fields are exactly the ones showOptions reads: symbol, sec type, position
        // and last trading date.
        m_requestId = Control.instance().requestPortfolio(account, new FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE,
                MktDataField.POSITION, MktDataField.LAST_TRADING_DATE), "", new IContinuousCommand() {
                    @Override
                    public void process(MessageProxy message) {
                        if (FixTags.IS_OK.isTrue(message.idMap())) {
                            final List<Position> positions = PortfolioSubscription.positions(message);
                            // Views may only be touched on the UI thread, so the list is rebuilt
                            // there.
                            runOnUiThread(() -> showOptions(positions));
                        }
                    }

                    @Override
                    public void fail(String reason) {
                    }
                });
    }

    @Override
    public void onPauseGuarded() {
        // Stops portfolio updates while the screen is hidden; the next resume requests again.
        Control.instance().cancelPortfolio(m_requestId);
        m_requestId = null;
        super.onPauseGuarded();
    }

    /** A heading per expiry, then a row per option position that expires then. */
    private void showOptions(List<Position> positions) {
        final List<Position> options = new ArrayList<>();
        for (Position position : positions) {
            // Keeps only OPT and FOP positions that have a last trading day, so the sort and
            // grouping below never meet a null expiry.
            if (("OPT".equals(position.secType()) || "FOP".equals(position.secType())) && expiry(position) != null) {
                options.add(position);
            }
        }
        // Expiries are fixed-width yyyyMMdd strings, so sorting them as text puts them in date
        // order.
        options.sort(Comparator.comparing(ImpactOptionExpirationActivity::expiry));
        m_list.removeAllViews();
        // Holds the expiry of the last heading. Because the list is sorted, equal expiries sit
        // next to each other, so each expiry gets exactly one heading.
        String shown = null;
        for (Position option : options) {
            if (!expiry(option).equals(shown)) {
                shown = expiry(option);
                BaseUIUtil.addTextRow(m_list, formatDate(shown));
            }
            BaseUIUtil.addTextRow(m_list, option.symbol() + "  " + option.position()).setOnClickListener(
                    v -> SharedFactory.getOptExerciseHelper().startActivity(this, option.conidex()));
        }
        // With no matching positions, the list shows a single "no positions" row instead.
        if (options.isEmpty()) {
            BaseUIUtil.addTextRow(m_list, getString(R.string.NO_POSITIONS));
        }
    }

    private static String expiry(Position position) {
        return position.getStringValue(FixTags.LAST_TRADING_DATE.fixId());
    }

    /** The last trading day (yyyyMMdd) as the user's date. */
    private static String formatDate(String date) {
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date));
        } catch (ParseException e) {
            // A value that is not yyyyMMdd is shown as it came.
            return date;
        }
    }
}
