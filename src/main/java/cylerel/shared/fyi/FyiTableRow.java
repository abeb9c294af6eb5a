/*
 * Table row that wraps one FyiDataRecord for the FYI notification list and computes its display
 * date, display time and whether it was published today once, at construction. The no-argument
 * constructor makes an auxiliary row with no record, and most accessors then return null or false.
 * m_rowState follows expand and collapse through expanded(), and expanding a record row for the
 * first time marks an unread notification as read both locally and on the server, but only after
 * its disclaimer has been read.
 */
package cylerel.shared.fyi;

import amc.table.BaseTableRow;

import feature.fyi.lib.model.FYINotification;

import fyi.FYIManager;
import fyi.FyiDataRecord;

import cylerel.shared.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.intro.FYIIntro;
import cylerel.shared.intro.IFYIIntroInflater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FyiTableRow extends BaseTableRow {
    public enum FyiRowState {
        PLAIN, OPENED, CLOSED;

        public boolean isClosed() {
            return this == CLOSED;
        }

        public boolean isOpened() {
            return this == OPENED;
        }

        public boolean isPlain() {
            return this == PLAIN;
        }
    }

    public FyiRowState m_rowState = FyiRowState.PLAIN;
    public boolean m_showDisclaimer = false;

    /**
     * Shared by all rows; the constructor resets CALENDAR's time zone and time on each call, so no
     * state carries over between rows.
     */
    public static final Calendar CALENDAR = Calendar.getInstance();
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMM dd");

    public final FyiDataRecord m_fyiDataRecord;
    public final String m_publishTime;
    public final String m_publishDate;
    public final boolean m_isToday;
    public boolean m_configurable;
    public int m_fakeTextId = R.string.LOAD_MORE;


    /**
     * Auxiliary row: there is no record, so the record accessors return null or false and the row
     * counts as today.
     */
    public FyiTableRow() {
        m_fyiDataRecord = null;
        m_publishDate = null;
        m_publishTime = null;
        m_isToday = true;
        auxiliary(true);
    }

    public FyiTableRow(FyiDataRecord fyiDataRecord, boolean isConfigRow) {
        m_fyiDataRecord = fyiDataRecord;
        final Date date = fyiDataRecord.date();

        // The current day and the publish day are compared in the default time zone; both months
        // get the same +1 offset, so the comparison is unaffected, and a notification from 23:30
        // the previous day is not today however recent it is.
        final Calendar calendar = CALENDAR;
        calendar.setTimeZone(TimeZone.getDefault());

        calendar.setTime(new Date());
        int yearNow = calendar.get(Calendar.YEAR);
        int monthNow = calendar.get(Calendar.MONTH) + 1;
        int dayNow = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;

        m_isToday = yearNow == year && monthNow == month && dayNow == day;
        // DATE_FORMATTER gives an abbreviated month and two-digit day, and TIME_FORMATTER gives
        // 24-hour hours and minutes.
        m_publishDate = DATE_FORMATTER.format(date);
        m_publishTime = TIME_FORMATTER.format(date);
        m_configurable = isConfigRow;
    }

    public Date publishDate() {
        return m_fyiDataRecord != null ? m_fyiDataRecord.date() : null;
    }

    public String summary() {
        return m_fyiDataRecord != null ? m_fyiDataRecord.summary() : null;
    }

    public String expandDetails() {
        return m_fyiDataRecord != null ? m_fyiDataRecord.expandDetails() : null;
    }

    @Override
    public String expanderSubscriptionKeyString() {
        return m_fyiDataRecord != null  ? m_fyiDataRecord.summary() : null;
    }

    public String id() {
        return m_fyiDataRecord != null ? m_fyiDataRecord.id() : null;
    }

    public boolean canDisable() {
        return m_fyiDataRecord != null ? m_fyiDataRecord.canDisable() : false;
    }

    public boolean subscribed() {
        return m_fyiDataRecord != null && m_fyiDataRecord.subscribed();
    }

    public boolean update(FYINotification fyiNotificationFromServer, boolean expanded) {
        return m_fyiDataRecord != null ? m_fyiDataRecord.update(fyiNotificationFromServer, expanded) : false;
    }

    /**
     * CLOSED becomes OPENED, while PLAIN and OPENED both become CLOSED.
     */
    public void switchRowState() {
        m_rowState = !m_rowState.isPlain() && !m_rowState.isOpened() ? FyiRowState.OPENED : FyiRowState.CLOSED;
    }

    /**
     * Reads the record without a null check, so it is only valid for record rows; it returns an
     * inflater only when the notification is an FYIIntro.
     */
    public IFYIIntroInflater extraInflater() {
        final FYINotification notification = m_fyiDataRecord.notification();
        return (notification instanceof FYIIntro) ? ((FYIIntro)notification).inflater() : null;
    }

    /**
     * Auxiliary rows only update the base expansion state.
     */
    @Override
    public void expanded(boolean expanded) {
        if (m_fyiDataRecord == null) {
            super.expanded(expanded);
            return;
        }

        // The old value is captured before the base call so that the read handling runs only on a
        // change from collapsed to expanded, not when an already expanded row is expanded again.
        boolean old_expanded = expanded();
        super.expanded(expanded);

        if (expanded) {
            if (old_expanded != expanded) {
                m_rowState = FyiRowState.OPENED;

                // An unread notification whose disclaimer is unread stays unread when opened; the
                // record is marked read locally even when there is no FYI manager to tell the
                // server.
                if (!m_fyiDataRecord.read() && m_fyiDataRecord.disclaimerRead()) {
                    m_fyiDataRecord.markAsRead();
                    final FYIManager fyiManager = BaseClient.instance().fyiManager();
                    if (fyiManager != null) {
                        fyiManager.markNotificationRead(m_fyiDataRecord.id());
                    }
                }
            }
        } else {
            // Any collapse returns the row to PLAIN, whatever state it was in before.
            m_rowState = FyiRowState.PLAIN;
        }
    }

    public boolean configurable() {
        return m_configurable;
    }

    public FyiDataRecord dataRecord() {
        return m_fyiDataRecord;
    }

    public String displayPublishDate() {
        return m_publishDate;
    }

    public String displayPublishTime() {
        return m_publishTime;
    }

    public boolean isToday() {
        return m_isToday;
    }

    public FyiRowState rowState() {
        return m_rowState;
    }

    public void showDisclaimer(boolean state) {
        m_showDisclaimer = state;
    }

    public boolean showDisclaimer() {
        return m_showDisclaimer;
    }
}
