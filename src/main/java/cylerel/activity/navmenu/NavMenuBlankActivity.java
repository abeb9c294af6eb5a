package cylerel.activity.navmenu;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The blank screen that single-fragment mode opens in place of the multi-fragment host; the pages
 * are reached from the navigation menu.
 */
public class NavMenuBlankActivity extends AppCompatActivity {

    public static void openDestinationActivity(Activity from) {
        from.startActivity(new Intent(from, NavMenuBlankActivity.class));
    }
}
