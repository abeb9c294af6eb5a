package cqe;

import android.content.Context;

import com.connection.util.BaseUtils;

import command.BaseOkFailCommand;

import control.Control;

import java.util.List;
import java.util.Map;

import messages.BaseMessage;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONObject;

import utils.ICallback;

/**
 * Client questionnaire (CQE) matters: the additional data the server sends with an order warning
 * that a questionnaire can resolve, and the tasks the user still has to complete in the client
 * portal before trading.
 */
public class CQEManager {
    private static final CQEManager s_instance = new CQEManager();

    private volatile PendingTaskDescriptor m_portalPendingTaskDescriptor = new PendingTaskDescriptor(false, 0);

    /** Whether the server reported the user's pending portal tasks, and how many there are. */
    public static class PendingTaskDescriptor {
        private final boolean m_valid;
        private final int m_qty;

        public PendingTaskDescriptor(boolean valid, int qty) {
            m_valid = valid;
            m_qty = qty;
        }

        public boolean isValid() {
            return m_valid;
        }

        public int qty() {
            return m_qty;
        }
    }

    public static CQEManager getInstance() {
        return s_instance;
    }

    /** The CQE additional data (JSON) of each warning of a reply, in order; null when there is none. */
    public static List<String> cqeAdditionalDataAsList(MapIntToString values) {
        return values.getArr(FixTags.CQE_ADDITIONAL_DATA.fixId());
    }

    /** The pending portal tasks as last reported; not valid until the server reports them. */
    public PendingTaskDescriptor portalPendgingTaskDescriptor() {
        return m_portalPendingTaskDescriptor;
    }

    public void portalPendgingTaskDescriptor(PendingTaskDescriptor descriptor) {
        m_portalPendingTaskDescriptor = descriptor;
    }

    /** Whether the server's CQE services can answer the service (the user has CQE and it is named). */
    public boolean isPossibleToResolve(String serviceId) {
        Control control = Control.instance();
        return BaseUtils.isNotNull(serviceId) && control.allowedFeatures() != null && control.allowedFeatures().allowCQE();
    }

    /**
     * Asks the server's CQE service for its text ("CQ": SERVICE_NAME, the params as JSON, the
     * additional data of the warning); the callback gets the answer or the failure's text.
     */
    public void requestService(Context context, String serviceId, Map<String, Object> params, String language,
                               Object additionalData, ICallback<CqeServiceResponse> callback) {
        BaseMessage request = new BaseMessage("CQ");
        request.add(FixTags.SERVICE_NAME.mkTag(serviceId));
        if (params != null) {
            request.add(FixTags.JSON_PAYLOAD.mkTag(new JSONObject(params).toString()));
        }
        request.add(FixTags.CQE_ADDITIONAL_DATA.mkTag(additionalData == null ? null : additionalData.toString()));
        Control.instance().sendMessage(request, new BaseOkFailCommand() {
            @Override
            public void ok(MessageProxy message) {
                callback.done(new CqeServiceResponse(FixTags.TEXT.get(message.idMap())));
            }

            @Override
            public void fail(String text) {
                callback.fail(text);
            }
        });
    }
}
