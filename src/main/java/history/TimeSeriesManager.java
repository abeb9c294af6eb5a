package history;

import chart.TimeSeriesKey;

import com.connection.fix.FixUtils;

import command.IContinuousCommand;

import control.Control;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;

import utils.S;

/**
 * Chart data subscriptions. Each processor has at most one request running; a new subscription
 * of the same processor replaces the old one. The last data of each key is kept, so a chart that
 * asks again for the same key and size can tell that nothing needs to be requested.
 */
public class TimeSeriesManager {
    /** Message type of a chart data request. */
    public static final String TIME_SERIES_TYPE = "TS";

    /** Whether chart data gets live updates after the first reply. */
    public enum RequestStatus {
        SNAPSHOT,
        REALTIME
    }

    private final Map<ITimeSeriesDataProcessor, String> m_requestIds = new IdentityHashMap<>();
    private final Map<TimeSeriesKey, Received> m_received = new HashMap<>();

    /** The last data of a key, with the size and source it was asked for. */
    private static class Received {
        final int m_maxBars;
        final SourceWidget m_source;
        final TimeSeriesData m_data;

        Received(int maxBars, SourceWidget source, TimeSeriesData data) {
            m_maxBars = maxBars;
            m_source = source;
            m_data = data;
        }
    }

    /**
     * Asks for the chart data of the key; the processor gets each reply, or fail with a null key
     * when the request cannot be sent or the server refuses it.
     */
    public void subscribeTimeSeries(final TimeSeriesKey key, final int maxBars, final SourceWidget source,
                                    final ITimeSeriesDataProcessor processor) {
        unsubscribeTimeSeries(processor);
        BaseMessage msg = createRequest(key, maxBars, source);
        IContinuousCommand command = new IContinuousCommand() {
            @Override
            public void process(MessageProxy reply) {
                String text = FixTags.TEXT.fromStream(reply.idMap());
                if (FixTags.TIME_SERIES_DATA.fromStream(reply.idMap()) == null && text != null) {
                    processor.fail(key, null, text);
                    return;
                }
                TimeSeriesData data = TimeSeriesData.fromMessage(key, reply.idMap());
                synchronized (m_received) {
                    m_received.put(key, new Received(maxBars, source, data));
                }
                processor.onTimeSeriesDataReceived(key, data);
            }

            @Override
            public void failOnTimeout() {
                processor.fail(key, null, "timeout");
            }
        };
        String requestId = Control.instance().sendMessage(msg, command);
        if (requestId == null) {
            processor.fail(key, null, "not connected");
            return;
        }
        synchronized (m_requestIds) {
            m_requestIds.put(processor, requestId);
        }
    }

    /** Stops the processor's subscription; later replies to it are dropped. */
    public void unsubscribeTimeSeries(ITimeSeriesDataProcessor processor) {
        String requestId;
        synchronized (m_requestIds) {
            requestId = m_requestIds.remove(processor);
        }
        if (requestId != null) {
            Control.instance().removeCommand(requestId);
        }
    }

    /** Whether data for the key was received for the same bar count and source. */
    public boolean match(TimeSeriesKey key, int maxBars, SourceWidget source) {
        synchronized (m_received) {
            Received received = m_received.get(key);
            return received != null && received.m_maxBars == maxBars && received.m_source == source;
        }
    }

    /** Forgets the data received so far, for every chart. */
    public void clear() {
        synchronized (m_received) {
            m_received.clear();
        }
    }

    private static BaseMessage createRequest(TimeSeriesKey key, int maxBars, SourceWidget source) {
        BaseMessage msg = new BaseMessage(TIME_SERIES_TYPE);
        msg.addRequestId();
        msg.add(FixTags.CONIDEX.mkTag(key.conidEx() == null ? null : key.conidEx().conIdExchange()));
        msg.add(FixTags.SOURCE_PRICE.mkTag(key.sourcePrice()));
        msg.add(FixTags.TIME_PERIOD.mkTag(key.timePeriod()));
        msg.add(FixTags.BAR_SIZE.mkTag(key.barSize()));
        msg.add(FixTags.CHART_TYPE.mkTag(key.chartType() == null ? null : key.chartType().key()));
        msg.add(FixTags.MAX_BARS.mkTag(maxBars));
        msg.add(FixTags.OUTSIDE_RTH.mkTag(key.orth()));
        msg.add(FixTags.CHART_INDICATORS.mkTag(join(key.indicators())));
        msg.add(FixTags.CHART_ANNOTATIONS.mkTag(join(key.annotations())));
        if (key.studies() != null) {
            msg.add(FixTags.CHART_STUDIES.mkTag(new JSONArray(key.studies()).toString()));
        }
        if (key.pan() != null && key.pan().isPan()) {
            msg.add(FixTags.CHART_PAN.mkTag(key.pan().name()));
        }
        msg.add(FixTags.SOURCE_WIDGET.mkTag(source == null ? null : source.name()));
        if (Control.logAll()) {
            S.log("TimeSeriesManager request " + msg);
        }
        return msg;
    }

    private static String join(String[] values) {
        return values == null || values.length == 0 ? null : String.join(FixUtils.FLD_SEP, values);
    }
}
