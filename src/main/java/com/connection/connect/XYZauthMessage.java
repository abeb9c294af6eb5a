package com.connection.connect;

import com.connection.util.KsmaCrypt;

import messages.FixParsingHelper;
import messages.tags.FixTags;

/**
 * A trusted-session-token authentication message: the binary message goes hex encoded in an "A"
 * message, before the login has completed.
 */
public class XYZauthMessage implements ISendMessage, IDoNotNeedLoginMessage {
    private final byte[] m_message;

    public XYZauthMessage(byte[] message) {
        m_message = message;
    }

    @Override
    public String toStream() {
        StringBuffer sb = new StringBuffer();
        FixParsingHelper.appendField(sb, FixTags.MSG_TYPE.fixId(), "A");
        FixParsingHelper.appendField(sb, FixTags.AUTH_MESSAGE.fixId(), KsmaCrypt.bytesToHex(m_message));
        return sb.toString();
    }
}
