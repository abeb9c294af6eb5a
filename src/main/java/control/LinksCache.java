package control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import command.ICommand;

import links.ILinksProcessor;
import links.LinkData;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The links the server gave, per link type. A request is answered from the cache when the type is
 * there; otherwise the server is asked once and every processor waiting for the type is answered
 * when the reply comes (onLinks / onLinksFailed). Each processor gets a map of its own.
 */
public class LinksCache {
    /** Message type of a links request. */
    public static final String TYPE = "LK";

    private static final LinksCache s_instance = new LinksCache();

    private final Map<String, List<LinkData>> m_cache = new ConcurrentHashMap<>();
    private final Map<String, List<ILinksProcessor>> m_waiting = new HashMap<>();

    public static LinksCache instance() {
        return s_instance;
    }

    /** Link type to links, for the types received so far. */
    public Map<String, List<LinkData>> cache() {
        return m_cache;
    }

    public void requestLinks(String linkType, ILinksProcessor processor) {
        requestLinks(linkType, false, processor);
    }

    /** @param force ask the server even when the type is cached */
    public void requestLinks(String linkType, boolean force, ILinksProcessor processor) {
        List<LinkData> cached = m_cache.get(linkType);
        if (cached != null && !force) {
            processor.onLinks(mapOf(linkType, cached));
            return;
        }
        boolean send;
        synchronized (m_waiting) {
            List<ILinksProcessor> waiting = m_waiting.get(linkType);
            send = waiting == null;
            if (send) {
                waiting = new ArrayList<>();
                m_waiting.put(linkType, waiting);
            }
            waiting.add(processor);
        }
        if (send) {
            BaseMessage msg = new BaseMessage(TYPE);
            msg.addRequestId();
            msg.add(FixTags.LINK_TYPE.mkTag(linkType));
            Control.instance().sendMessage(msg, new ICommand() {
                @Override
                public void process(MessageProxy reply) {
                    onLinksReply(linkType, reply);
                }

                @Override
                public void fail(String reason) {
                    onLinksFailed(linkType, reason);
                }
            });
        }
    }

    /** The server's links of a type: cached, then handed to the processors waiting for it. */
    public void onLinks(String linkType, List<LinkData> links) {
        List<LinkData> list = Collections.unmodifiableList(new ArrayList<>(links));
        m_cache.put(linkType, list);
        for (ILinksProcessor processor : takeWaiting(linkType)) {
            processor.onLinks(mapOf(linkType, list));
        }
    }

    /** The reply to a links request: the links as a JSON array of {id,url,header,success} in TEXT. */
    private void onLinksReply(String linkType, MessageProxy reply) {
        List<LinkData> links = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(String.valueOf(FixTags.TEXT.get(reply.idMap())));
            for (int i = 0; i < array.length(); i++) {
                JSONObject link = array.getJSONObject(i);
                links.add(new LinkData(link.optString("id"), link.optString("url"), link.optString("header"), linkType, link.optBoolean("success")));
            }
        } catch (JSONException e) {
            onLinksFailed(linkType, "unreadable links: " + e.getMessage());
            return;
        }
        onLinks(linkType, links);
    }

    public void onLinksFailed(String linkType, String reason) {
        for (ILinksProcessor processor : takeWaiting(linkType)) {
            processor.fail(reason);
        }
    }

    private List<ILinksProcessor> takeWaiting(String linkType) {
        synchronized (m_waiting) {
            List<ILinksProcessor> waiting = m_waiting.remove(linkType);
            return waiting == null ? Collections.emptyList() : waiting;
        }
    }

    private static Map<String, List<LinkData>> mapOf(String linkType, List<LinkData> links) {
        Map<String, List<LinkData>> map = new HashMap<>();
        map.put(linkType, new ArrayList<>(links));
        return map;
    }

    /** The links of the web app type. */
    public void requestLinks(melneno.RestWebAppType type, ILinksProcessor processor) {
        requestLinks(type.codeName(), processor);
    }
}
