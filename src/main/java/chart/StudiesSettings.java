package chart;

import command.ICommand;

import control.Control;

import java.util.ArrayList;
import java.util.List;

import messages.BaseMessage;
import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.S;

/**
 * The chart studies the server offers, asked for once per session. The study config is a JSON
 * object from sec type to the studies drawn on that type's charts, each study a JSON array of its
 * name and parameters; the group config arranges the studies into groups for the settings screen.
 */
public final class StudiesSettings {
    /** Message type of the studies config request. */
    public static final String STUDIES_CONFIG_TYPE = "SC";

    public static volatile String s_studyConfig;
    public static volatile String s_groupConfig;

    private StudiesSettings() {
    }

    public static boolean configReceived() {
        return s_studyConfig != null;
    }

    /**
     * Asks the server for the config; when the reply has come and the config is kept, the callback
     * runs. Without a connection nothing is sent and the callback does not run.
     */
    public static void queryConfig(final Runnable callback) {
        BaseMessage msg = new BaseMessage(STUDIES_CONFIG_TYPE);
        msg.addRequestId();
        String requestId = Control.instance().sendMessage(msg, new ICommand() {
            @Override
            public void process(MessageProxy reply) {
                s_groupConfig = FixTags.STUDY_GROUP_CONFIG.fromStream(reply.idMap());
                s_studyConfig = FixTags.STUDY_CONFIG.fromStream(reply.idMap());
                if (s_studyConfig == null) {
                    S.warning("StudiesSettings: reply without a study config: " + FixTags.TEXT.fromStream(reply.idMap()));
                }
                callback.run();
            }
        });
        if (requestId == null) {
            S.warning("StudiesSettings.queryConfig: not connected");
        }
    }

    /**
     * The studies for charts of the sec type, each a list of its name and parameters; null when
     * the config is missing or names none for the type.
     */
    public static List studyConfig(String secType) {
        String config = s_studyConfig;
        if (config == null || secType == null) {
            return null;
        }
        try {
            JSONArray studies = new JSONObject(config).optJSONArray(secType);
            if (studies == null) {
                return null;
            }
            List<List<Object>> ret = new ArrayList<>();
            for (int i = 0; i < studies.length(); i++) {
                JSONArray study = studies.getJSONArray(i);
                List<Object> values = new ArrayList<>();
                for (int j = 0; j < study.length(); j++) {
                    values.add(study.get(j));
                }
                ret.add(values);
            }
            return ret;
        } catch (JSONException e) {
            S.err("StudiesSettings: study config is not valid: " + config, e);
            return null;
        }
    }
}
