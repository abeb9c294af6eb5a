package cylerel.impact.welcome;

import java.util.Arrays;
import java.util.List;

import cylerel.app.R;

/**
 * The pages of the login carousel: a title, a description and a background picture each, in the
 * order the carousel shows them.
 */
public enum CarouselPage {
    INVEST(R.string.CAROUSEL_INVEST_TITLE, R.string.CAROUSEL_INVEST_DESCRIPTION, R.drawable.carousel_page_invest),
    MARKETS(R.string.CAROUSEL_MARKETS_TITLE, R.string.CAROUSEL_MARKETS_DESCRIPTION, R.drawable.carousel_page_markets),
    SECURE(R.string.CAROUSEL_SECURE_TITLE, R.string.CAROUSEL_SECURE_DESCRIPTION, R.drawable.carousel_page_secure);

    private final int m_titleResId;
    private final int m_descriptionResId;
    private final int m_imageResource;

    CarouselPage(int titleResId, int descriptionResId, int imageResource) {
        m_titleResId = titleResId;
        m_descriptionResId = descriptionResId;
        m_imageResource = imageResource;
    }

    /** The pages in carousel order. */
    public static List<CarouselPage> getPages() {
        return Arrays.asList(values());
    }

    public int titleResId() {
        return m_titleResId;
    }

    public int descriptionResId() {
        return m_descriptionResId;
    }

    public int imageResource() {
        return m_imageResource;
    }
}
