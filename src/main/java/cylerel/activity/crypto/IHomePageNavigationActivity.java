package cylerel.activity.crypto;

/**
 * An activity that can lead the user to a section of the homepage.
 */
public interface IHomePageNavigationActivity {

    /**
     * Sections of the homepage web app that the homepage can scroll to; the key is the section's
     * name for the web app.
     */
    enum HomepageSection {
        CRYPTO("crypto");

        private final String m_key;

        HomepageSection(String key) {
            m_key = key;
        }

        public String key() {
            return m_key;
        }
    }
}
