package feature.fyi.lib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The disclaimers of the FYI types a request asked for.
 */
public class DisclaimerMessageList {
    private final List<DisclaimerMessage> m_list;

    public DisclaimerMessageList(List<DisclaimerMessage> list) {
        m_list = Collections.unmodifiableList(new ArrayList<>(list));
    }

    public List<DisclaimerMessage> list() {
        return m_list;
    }
}
