package cylerel.shared.ui.manageitems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's arrangement of a list of items: the ids of the items to show, in display order.
 */
public class ManageableItemConfig {

    private final List<String> m_visibleItemIds;

    public ManageableItemConfig(List<String> visibleItemIds) {
        m_visibleItemIds = Collections.unmodifiableList(new ArrayList<>(visibleItemIds));
    }

    public List<String> getVisibleItemIdList() {
        return m_visibleItemIds;
    }
}
