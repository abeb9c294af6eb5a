package cylerel.shared.columnchooser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Locale;

/**
 * The icons the server names by id (permission, exchange location and effect icons). The app
 * ships each known icon as the drawable "server_icon_" + the id in lower case; an id without
 * one has no icon.
 */
public final class ServerIconManager {

    private ServerIconManager() {
    }

    /** The icon of the id, or null for a null or unknown id. */
    public static Drawable getIcon(Context context, String iconId) {
        if (iconId == null || iconId.isEmpty()) {
            return null;
        }
        int resId = context.getResources().getIdentifier("server_icon_" + iconId.toLowerCase(Locale.US),
                "drawable", context.getPackageName());
        return resId == 0 ? null : AppCompatResources.getDrawable(context, resId);
    }
}
