package utils

import control.IRecordListener
import control.Record
import mktdata.FlagsHolder
import mktdata.MktDataField

/**
 * Waits for the exchange time zone of a record: once the record has one, the callback gets it,
 * once, and the listener unsubscribes itself.
 */
class ExchangeTimeZoneListener(private val callback: (String?) -> Unit) : IRecordListener {
    private var done = false

    override fun flags(): FlagsHolder = FlagsHolder(MktDataField.EXCHANGE_TIMEZONE)

    override fun onRecordChanged(record: Record) {
        val timeZone = record.exchangeTimezone() ?: return
        synchronized(this) {
            if (done) return
            done = true
        }
        record.unsubscribe(this)
        callback(timeZone)
    }
}
