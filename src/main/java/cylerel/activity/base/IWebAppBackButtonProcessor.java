/*
 * Web-app back handling hooks: empty action and no-op finish by default.
 */
package cylerel.activity.base;

import utils.Optional;

public interface IWebAppBackButtonProcessor {
    public default Optional backPressAction() {
        return Optional.empty();
    }

    public default void finishWebAppActivity() {};
}
