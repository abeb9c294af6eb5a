package cylerel.ui.manageitems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.portfolio.PortfolioRibbon;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ui.manageitems.ManageableItemConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The screen where the user orders a list of items and picks which of them show (e.g. the
 * portfolio ribbon metrics), for the items stored under a key: a row per item, the shown ones
 * first in their stored order, with a check box to show or hide it (when visibility is allowed)
 * and buttons to move it up or down. Each change is saved under the key at once, and the local
 * broadcast CHANGED (with the key) tells the screens that show the items.
 */
public class ManageItemsActivity extends BaseActivity<BaseSubscription> {

    /** Extra: the key the items are stored under. */
    public static final String ITEMS_KEY = "cylerel.manageitems.key";
    /** Extra: whether the user may also hide items, not only order them. */
    public static final String ALLOW_VISIBILITY = "cylerel.manageitems.allow_visibility";
    /** Local broadcast: the items under the key (ITEMS_KEY) were saved. */
    public static final String CHANGED = "cylerel.manageitems.CHANGED";

    private final List<String> m_ids = new ArrayList<>();
    private final Set<String> m_hidden = new HashSet<>();
    private Map<String, String> m_titles;
    private String m_key;
    private LinearLayout m_list;

    public static void start(Activity activity, String itemsKey, boolean allowVisibility) {
        final Intent intent = new Intent(activity, ManageItemsActivity.class);
        intent.putExtra(ITEMS_KEY, itemsKey);
        intent.putExtra(ALLOW_VISIBILITY, allowVisibility);
        activity.startActivity(intent);
    }

    /** The items that may be stored under the key, by id, with their titles. */
    private static Map<String, String> itemsOf(String key) {
        return PortfolioRibbon.KEY.equals(key) ? PortfolioRibbon.metrics() : Collections.emptyMap();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        m_key = getIntent().getStringExtra(ITEMS_KEY);
        m_titles = itemsOf(m_key);
        final IUserPersistentStorage storage = UserPersistentStorage.instance();
        final ManageableItemConfig config = storage != null ? storage.manageableItemsForKey(m_key) : null;
        if (config != null) {
            config.getVisibleItemIdList().stream().filter(m_titles::containsKey).forEach(m_ids::add);
        }
        for (String id : m_titles.keySet()) {
            if (!m_ids.contains(id)) {
                m_ids.add(id);
                if (config != null) {
                    m_hidden.add(id);
                }
            }
        }
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(m_list);
        setContentView(scrollView);
        if (getTwsToolbar() != null && PortfolioRibbon.KEY.equals(m_key)) {
            getTwsToolbar().setTitleText(L.getString(R.string.RIBBON_MANAGE_METRICS));
        }
        showRows();
    }

    private void showRows() {
        m_list.removeAllViews();
        final boolean allowVisibility = getIntent().getBooleanExtra(ALLOW_VISIBILITY, false);
        for (int i = 0; i < m_ids.size(); i++) {
            final String id = m_ids.get(i);
            final int position = i;
            final LinearLayout row = new LinearLayout(this);
            final TextView title = allowVisibility ? new CheckBox(this) : new TextView(this);
            title.setText(m_titles.get(id));
            if (allowVisibility) {
                ((CheckBox) title).setChecked(!m_hidden.contains(id));
                ((CheckBox) title).setOnCheckedChangeListener((view, checked) -> {
                    if (checked) {
                        m_hidden.remove(id);
                    } else {
                        m_hidden.add(id);
                    }
                    save();
                });
            }
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(moveButton(R.string.MOVE_UP, position, position - 1));
            row.addView(moveButton(R.string.MOVE_DOWN, position, position + 1));
            m_list.addView(row);
        }
    }

    /** A button that swaps the item at the position with the one at the other position, if there is one. */
    private Button moveButton(int text, int position, int other) {
        final Button button = new Button(this);
        button.setText(L.getString(text));
        button.setEnabled(other >= 0 && other < m_ids.size());
        button.setOnClickListener(v -> {
            Collections.swap(m_ids, position, other);
            save();
            showRows();
        });
        return button;
    }

    private void save() {
        final List<String> visible = new ArrayList<>(m_ids);
        visible.removeAll(m_hidden);
        final IUserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage != null) {
            storage.manageableItemsForKey(m_key, new ManageableItemConfig(visible));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(CHANGED).putExtra(ITEMS_KEY, m_key));
    }
}
