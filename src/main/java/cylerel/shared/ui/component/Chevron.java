package cylerel.shared.ui.component;

/**
 * A chevron of a collapsible panel.
 */
public class Chevron {
    /** Where the chevron points: up for an expanded panel, down for a collapsed one. */
    public enum Direction {
        UP(-90),
        DOWN(90);

        private final float m_rotation;

        Direction(float rotation) {
            m_rotation = rotation;
        }

        /** The rotation of ChevronView's end-pointing chevron that makes it point this way. */
        public float rotation() {
            return m_rotation;
        }
    }
}
