/*
 * Sends each JavaScript console message from a WebView to the S logger, choosing the log call by
 * message level, after running the text through a BaseUIUtil helper for user mentions.
 */
package melneno;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import cylerel.shared.app.ADeviceInfo;
import cylerel.shared.util.BaseUIUtil;

import utils.S;

public class BaseWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String msg = String.format(
                "JBC: %s line=%s",
                BaseUIUtil.obfuscateUserMentionsForLog(consoleMessage.message()),
                consoleMessage.lineNumber()
        );
        switch (consoleMessage.messageLevel()) {
            case ERROR:
                S.err(msg);
                break;
            case DEBUG:
                // DEBUG messages become regular log entries only in daily or dev builds.
                if (ADeviceInfo.isDailyOrDev()) {
                    S.log(msg, true);
                } else {
                    S.debug(msg);
                }
                break;
            case LOG:
                S.log(msg, true);
                break;
            case WARNING:
                S.warning(msg);
                break;
            case TIP:
                S.log(msg, ADeviceInfo.isDailyOrDev());
                break;
            default:
                break;
        }
        // Returning true tells WebView the message is handled, so its default handler does not log
        // it again.
        return true;
    }
}
