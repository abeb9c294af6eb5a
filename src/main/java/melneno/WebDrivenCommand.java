package melneno;

import com.connection.util.BaseUtils;

import command.IContinuousCommand;

import org.json.JSONException;
import org.json.JSONObject;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

/**
 * Links one web-driven screen instance to the trading server. Set on Control while the screen is
 * subscribed, and sent with each of its requests, it receives the transparent messages the server
 * sends to that instance and hands them to the screen's processor. Messages both ways are of type
 * MESSAGE_TYPE: the instance id in SERVER_ID, the screen type in LINK_TYPE and the JSON in TEXT.
 * Commands of one instance are equal, so unsetting one drops them all.
 */
public class WebDrivenCommand implements IContinuousCommand {
    public static final String MESSAGE_TYPE = "WD";

    /**
     * Screens that exchange transparent messages with the server.
     */
    public enum Type {
        BALANCES("balances"),
        COMBO("combo"),
        FUNDUMENTALS("fundamentals");

        private final String m_type;

        Type(String type) {
            m_type = type;
        }

        public String type() {
            return m_type;
        }
    }

    /**
     * Receives what the server sends to one web-driven screen instance.
     */
    public interface IWebDrivenProcessor {
        void onMessage(JSONObject message);

        void onFail(String reason);
    }

    private final IWebDrivenProcessor m_processor;
    private final String m_instanceId;
    private final String m_type;

    public WebDrivenCommand(IWebDrivenProcessor processor, String instanceId, String type) {
        m_processor = processor;
        m_instanceId = instanceId;
        m_type = type;
    }

    public IWebDrivenProcessor processor() {
        return m_processor;
    }

    public String instanceId() {
        return m_instanceId;
    }

    public String type() {
        return m_type;
    }

    /**
     * The message that carries the JSON of one screen instance to the server.
     */
    public static BaseMessage createMessage(String instanceId, String type, String json) {
        BaseMessage msg = new BaseMessage(MESSAGE_TYPE);
        msg.add(FixTags.SERVER_ID.mkTag(instanceId));
        if (BaseUtils.isNotNull(type)) {
            msg.add(FixTags.LINK_TYPE.mkTag(type));
        }
        msg.add(FixTags.TEXT.mkTag(json));
        return msg;
    }

    /**
     * Passes the JSON of a server message for this instance to the processor; other messages are
     * ignored, and unreadable JSON is reported as a failure.
     */
    @Override
    public void process(MessageProxy message) {
        if (!MESSAGE_TYPE.equals(message.type())) {
            return;
        }
        String instanceId = FixTags.SERVER_ID.get(message.idMap());
        if (instanceId != null && !instanceId.equals(m_instanceId)) {
            return;
        }
        String text = FixTags.TEXT.get(message.idMap());
        try {
            m_processor.onMessage(new JSONObject(BaseUtils.notNull(text)));
        } catch (JSONException e) {
            S.err("WebDrivenCommand.process: unreadable message for " + m_instanceId + ": " + e.getMessage());
            m_processor.onFail(e.getMessage());
        }
    }

    @Override
    public void fail(String reason) {
        m_processor.onFail(reason);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebDrivenCommand && BaseUtils.equals(m_instanceId, ((WebDrivenCommand) o).m_instanceId);
    }

    @Override
    public int hashCode() {
        return m_instanceId != null ? m_instanceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "WebDrivenCommand[" + m_type + ":" + m_instanceId + "]";
    }
}
