package cylerel.shared.fyi;

import androidx.fragment.app.Fragment;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the notification screen, one per notification mode.
 */
public abstract class BaseNotificationPagerAdapter extends FragmentStateAdapter {
    private final List<NotificationMode> m_modes;

    public BaseNotificationPagerAdapter(Fragment host, List<NotificationMode> modes) {
        super(host);
        m_modes = new ArrayList<>(modes);
    }

    /**
     * The page of this mode.
     */
    public abstract Fragment createFragment(NotificationMode mode);

    /**
     * The tab title of this mode.
     */
    public abstract String title(NotificationMode mode);

    @Override
    public Fragment createFragment(int position) {
        return createFragment(m_modes.get(position));
    }

    @Override
    public int getItemCount() {
        return m_modes.size();
    }

    /**
     * The position of the mode's page, or -1 when there is none.
     */
    public int getIndexByNotificationMode(NotificationMode mode) {
        return m_modes.indexOf(mode);
    }

    /**
     * The mode of the page at this position, or null.
     */
    public NotificationMode getNotificationModeByIndex(int position) {
        return position >= 0 && position < m_modes.size() ? m_modes.get(position) : null;
    }
}
