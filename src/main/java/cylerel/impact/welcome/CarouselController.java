package cylerel.impact.welcome;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps the welcome carousel's page across a re-created screen.
 */
public class CarouselController {
    private static final String PAGE = "cylerel.impact.welcome.carousel.page";
    private final ViewPager2 m_pager;

    /**
     * @param root the welcome screen the carousel is on
     * @param pager the carousel
     * @param savedInstanceState the screen's saved state, or null
     */
    public CarouselController(View root, ViewPager2 pager, Bundle savedInstanceState) {
        m_pager = pager;
        onViewStateRestoredGuarded(savedInstanceState);
    }

    public void onSaveInstanceGuarded(Bundle outState) {
        outState.putInt(PAGE, m_pager.getCurrentItem());
    }

    public void onViewStateRestoredGuarded(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(PAGE)) {
            m_pager.setCurrentItem(savedInstanceState.getInt(PAGE), false);
        }
    }
}
