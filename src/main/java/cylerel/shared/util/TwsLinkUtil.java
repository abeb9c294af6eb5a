package cylerel.shared.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.connection.util.ILog;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import utils.BaseLinkUtil;
import utils.NamedLogger;

/**
 * Opens TWS links (tws://tool..., as MobileTool.url() makes them, or one of the app schemes of
 * BaseLinkUtil) through their MobileTool.
 */
public final class TwsLinkUtil {

    private static final ILog s_logger = new NamedLogger("TwsLinkUtil");

    private TwsLinkUtil() {
    }

    /**
     * Opens the link if it is a TWS link; a message of the tool (e.g. not supported) is shown as a
     * toast.
     *
     * @return null if the link was a TWS link and was dealt with here; otherwise why not
     */
    public static String openTwsLink(Activity activity, Uri uri, MobileTool.IMobileToolDataProvider dataProvider) {
        if (uri == null || !("tws".equalsIgnoreCase(uri.getScheme()) || BaseLinkUtil.isTwsLink(uri.getScheme()))) {
            return "not a TWS link: " + uri;
        }
        final MobileTool tool = MobileTool.getMobileToolByURI(uri);
        final String message = tool != null
                ? tool.open(activity, uri, dataProvider)
                : L.getString(R.string.MOBILETOOL_IS_NOT_SUPPORTED, uri.getHost());
        if (message != null) {
            s_logger.err(".openTwsLink " + uri + ": " + message);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        return null;
    }
}
