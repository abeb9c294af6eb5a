/*
 * Builds the outbound messages of the login handshake through static factories: the login request,
 * a client disconnect request, client auth and simple auth challenge messages, and an
 * auth-complete acknowledgement. createLoginMessage assembles its request from credentials, mobile
 * auth parameters, device statistics and Control settings. When Control.COMPACT_LOGIN is set, some
 * device fields move out of STATS_INFO and into the capability string. Each instance carries two
 * flags: one fixed at construction, and a second that starts equal to it and that the login
 * factory clears for competing or read-only sessions.
 */
package login;

import static messages.tags.FixTags.*;

import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.AuthenticationMessage;
import com.connection.auth2.AuthenticationMessageReceiver;
import com.connection.auth2.AuthenticationMessageST;
import com.connection.auth2.AuthenticationMessageXYZ;
import com.connection.auth2.LoadedTokenData;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.Util;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.IDoNotNeedLoginMessage;
import com.connection.connect.ISendMessage;
import com.connection.connect.XYZauthMessage;
import com.connection.fix.FixUtils;
import com.connection.util.BaseLog;
import com.connection.util.BaseUtils;
import com.connection.util.KsmaCrypt;
import com.ib.utils.IbCommonUtils;

import control.AllowedFeatures;
import control.AuthFlags;
import control.Control;

import cylerel.shared.auth.token.OauthRegionProvider;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.UDataFlagMask;

import notify.ClientSettings;
import notify.StatusMessage;

import utils.BaseDeviceInfo;
import utils.CoreSettings;
import utils.S;
import utils.StringUtils;
import utils.VulnerabilityStats;

public class LoginMessage extends BaseMessage implements IDoNotNeedLoginMessage {
	/**
	 * Only createLoginMessage passes true; every other factory uses the no-arg constructor and
	 * gets false.
	 */
	public final boolean m_encryptionRequired;
	/**
	 * Unlike m_encryptionRequired, this flag can change after construction; createLoginMessage
	 * clears it for competing or read-only logins.
	 */
	public boolean m_nsEncryptionRequired;

	/**
	 * Lower-cased login name, set only by createLoginMessage; messages from the other factories
	 * leave it null.
	 */
	public String m_user;
	/**
	 * Static, so it affects every login built afterwards. On daily or dev builds it keeps the
	 * resume auth parameters out of the request.
	 */
	public static final AtomicBoolean s_simulateNoResumeParams = new AtomicBoolean(false);

	/**
	 * Masks text for logging using m_user as the user name to hide.
	 */
	@Override
	public String obfuscateForLog(String that) {
		return StringUtils.obfuscateSensitiveDataForLog(that, m_user);
	}

	/**
	 * cred and mobileAuthParams are dereferenced unconditionally, so both must be non-null; a null
	 * login name becomes an empty string via BaseUtils.notNull before lower-casing.
	 */
	public static LoginMessage createLoginMessage(final UserCredentials cred, final long clientId, final boolean competing, final String deviceTag, final boolean isFirstTimeUser, final String preLoginRouteTo, final MobileAuthParams mobileAuthParams, final boolean redirected, final UDataFlagMask customCapabilities, final boolean readOnlyAccess, final Integer autoLogOffTime, final ClientSettings csRemoteAPI, final boolean genericWb) {
		final LoginMessage msg = new LoginMessage(true);
		if (competing || readOnlyAccess) {
			msg.m_nsEncryptionRequired = false;
		}
		// Routes to "iserver" unless a pre-login route is set.
		final String routingName = BaseUtils.isNotNull(preLoginRouteTo) ? preLoginRouteTo : "iserver";
		msg.m_user = BaseUtils.notNull(cred.loginName()).toLowerCase();
		final String statsInfo = generateStatsInfo();
		msg.addRequestId();
		msg.add(CONMAN_ROUTING.mkTag(UserCredentials.conmanRoutingUserName(msg.m_user, routingName)));
		msg.add(CLIENT_VERSION.mkTag(BaseDeviceInfo.instance().buildIdForExtSrv()));
		final LoadedTokenData td = cred.tokenData().st();
		final XYZSessionTokenType tokenType = td != null ? td.tokenType() : null;
		// A Zenith session token supplies its own region. Otherwise only daily or dev builds
		// requiring Zenith auth add the local or default region, and only when it is non-empty.
		if (tokenType != null && tokenType.isZenith()) {
			msg.add(REGION.mkTag(td.region()));
		} else {
			if (BaseDeviceInfo.instance().isDailyOrDevBuild() && AllowedFeatures.zenithAuthRequired()) {
				final String region = OauthRegionProvider.findLocalRegionOrDefault().getRegionCode();
				if (BaseUtils.isNotNull(region)) {
					msg.add(REGION.mkTag(region));
				}
			}
		}
		if (!Control.COMPACT_LOGIN) {
			msg.add(USERNAME.mkTag(msg.m_user));
			msg.add(VERSION.mkTag(6));
		}
		// auth protocol bit mask and resume auth parameters
		if (mobileAuthParams.hasAuthProtocolBitMask()) {
			msg.add(AUTH_PARAMS_BIT_MASK.mkTag(mobileAuthParams.authProtocolBitMask()));
			final String authMsg = mobileAuthParams.serverResumeAuthParams();
			if (BaseUtils.isNotNull(authMsg)) {
				// The static flag drops only JSON_PAYLOAD; the bit mask above is still sent.
				if (BaseDeviceInfo.instance().isDailyOrDevBuild() && s_simulateNoResumeParams.get()) {
					S.warning("LoginMessage MOBILEPLAT-6617: simulated to don't send Resume Auth Parameters(Hot Reconnect)");
				} else {
					msg.add(JSON_PAYLOAD.mkTag(authMsg));
				}
			}
		}
		// Suggest which tokens the client wishes to keep
		if (mobileAuthParams.hasSessionTokensToKeep()) {
			msg.add(AUTH_KEEP_SESSION_TOKENS_BIT_MASK.mkTag(mobileAuthParams.sessionTokensToKeep()));
		}
		// Sent whenever hashes exist, independent of the auth protocol bit mask.
		if (BaseUtils.isNotNull(mobileAuthParams.shortTokenHashes())) {
			msg.add(AUTH_PARAMS_SHORT_TOKENS.mkTag(mobileAuthParams.shortTokenHashes()));
		}
		msg.add(APP_NAME.mkTag(CoreSettings.appCommId()));
		msg.add(STATS_INFO.mkTag(statsInfo));

		if (!Control.COMPACT_LOGIN) {
			msg.add(DEVICE_TAG.mkTag(deviceTag));
			msg.add(EMAIL_ADDRESS.mkTag(""));
		}
		// Competing sends 1, otherwise 0; createClientDisconnectRequest uses 2 in the same tag.
		msg.add(COMPETING_STATE.mkTag(competing ? 1 : 0));
		msg.add(CLIENT_ID.mkTag(clientId));
		msg.add(FIRST_TIME_USER.mkTag(isFirstTimeUser));
		if (redirected) {
			msg.add(REDIRECTED.mkTag(true));
		}
		if (Control.whiteLabeled()) {
			msg.add(WHITE_LABELED_WB_TWS.mkTag(true));
		}
		if (customCapabilities != null) {
			// The base64 form of the capability mask is prefixed with '$'.
			final String flagsAsString = '$' + UDataFlagMask.toBase64Stream(customCapabilities);
			msg.add(CLIENT_CAPABILITIES_EXTENDED.mkTag(flagsAsString));
		}
		if (readOnlyAccess) {
			msg.add(READ_ONLY_ACCESS_MANAGEMENT.mkTag(2));
		}
		// Sent only for users who are neither free nor demo, and only when a timeout was supplied.
		if (!cred.isFreeUser() && !cred.isDemoUser() && autoLogOffTime != null) {
			msg.add(AUTO_LOGOUT_TIMEOUT.mkTag(autoLogOffTime));
		}
		if (Control.instance().useSsl()) {
			msg.add(USED_SSL.mkTag(true));
		}

		if (!cred.isFreeUser() && csRemoteAPI != null) {
			// In compact mode, the device identifier and OS version left out of STATS_INFO, plus
			// the OS API version, follow a ';' after the capabilities. Free users, or a null
			// csRemoteAPI, send none of these.
			final String csAsString = StatusMessage.capabilitiesToStream(csRemoteAPI) + (Control.COMPACT_LOGIN ? (';' + generateMovedStatsInfo()) : "");
			msg.add(CHANGEABLE_CAPABILITY.mkTag(csAsString));
		}
		
		// Simulated trading sends 0x4; otherwise 0x2 is sent.
		final long tradingModeValue = cred.isSimulatedTradingSelected() ? 0x4 : 0x2;
		msg.add(USER_TRADING_MODE.mkTag(tradingModeValue));

		if (UserCredentials.isLegacyDemoUserWithEmail(cred)) {
			final String emailLC = cred.demoEmail().toLowerCase();
			msg.add(FixTags.DEMO_EMAIL.mkTag(emailLC));
		}

		if (genericWb && BaseUtils.isNotNull("genericwb")) {
			msg.add(FixTags.PRIV_LABEL_EXT.mkTag("genericwb"));
		}

		if (cred.gdprAllowed() != null) {
			msg.add(FixTags.GDPR_ALLOWED.mkTag(cred.gdprAllowed()));
		}

		msg.add(FixTags.VERSION_RANGE.mkTag(mobileAuthParams.clientVersionRangeFixValue()));

		return msg;
	}

	/**
	 * Carries no user name, so m_user stays null, and toString shows only the competing state 2.
	 */
	public static LoginMessage createClientDisconnectRequest() {
		final LoginMessage msg = new LoginMessage();
		msg.addRequestId();
		msg.add(COMPETING_STATE.mkTag(2));
		msg.add(FixTags.VERSION.mkTag(1));
		return msg;
	}

	public static void addStatsField(final StringBuffer buf, final String tag, final String value) {
		addStatsField(buf, tag, value, 0);
	}

	/**
	 * Skips null or empty values entirely, so the field is absent rather than empty; otherwise
	 * writes tag=normalized value followed by ';'.
	 */
	public static void addStatsField(final StringBuffer buf, final String tag, final String value, final int maxLen) {
		if (BaseUtils.isNull(value)) {
			return;
		}
		buf.append(tag).append('=').append(FixUtils.normalizeString(value, maxLen)).append(';');
	}

	/**
	 * The prefix is kept whole and the identifier is normalized into the room left out of 16. For
	 * example, a 3-character prefix leaves 13 for the identifier. The "d=" field is written only
	 * when the combined value is non-empty.
	 */
	public static void addDeviceIdentifier(final StringBuffer buf, final BaseDeviceInfo deviceInfo) {
		final String id = BaseUtils.notNull(deviceInfo.deviceIdentifier());
		final String prefix = BaseUtils.notNull(deviceInfo.appPrefix());
		final String value = prefix + FixUtils.normalizeString(id, 16 - prefix.length());
		if (value.length() > 0) {
			buf.append("d=").append(value).append(';');
		}
	}

	/**
	 * Produces semicolon-separated key=value pairs. In compact mode the device identifier and OS
	 * version are left out here and sent by generateMovedStatsInfo instead; the rooted field
	 * appears only when a vulnerability was found.
	 */
	public static String generateStatsInfo() {
		final BaseDeviceInfo deviceInfo = BaseDeviceInfo.instance();
		final StringBuffer buf = new StringBuffer();
		if (!Control.COMPACT_LOGIN) {
			addDeviceIdentifier(buf, deviceInfo);
			addStatsField(buf, "s", deviceInfo.osVersion());
		}
		addStatsField(buf, "m", deviceInfo.macAddress());
		addStatsField(buf, "u", deviceInfo.uid());
		addStatsField(buf, "pp", deviceInfo.pushNotificationProviders());
		final VulnerabilityStats vulnerabilityStats = BaseDeviceInfo.instance().vulnerabilityStats();
		if (vulnerabilityStats != null && vulnerabilityStats.hasVulnerability()) {
			addStatsField(buf, "rooted", vulnerabilityStats.reportToServer() );
		}
		final String statsInfo = buf.toString();
		if (S.extLogEnabled()) {
			S.log("StatsInfo: " + statsInfo);
		}
		return statsInfo;
	}

	public static String generateMovedStatsInfo() {
		final BaseDeviceInfo deviceInfo = BaseDeviceInfo.instance();
		final StringBuffer buf = new StringBuffer();
		addDeviceIdentifier(buf, deviceInfo);
		addStatsField(buf, "s", deviceInfo.osVersion());
		addStatsField(buf, "a", deviceInfo.osAPIVersion());
		return buf.toString();
	}

	/**
	 * The auth bytes travel as hex. When publish tokens exist, the message is parsed after its
	 * header is removed: only an XYZ client proof or an ST client response gets the publish-token
	 * bit mask, and any other type gets none.
	 */
	public static LoginMessage createClientAuthMessage(final long clientId, final MobileAuthParams mobileAuthParams) {
		final byte[] authMessage = mobileAuthParams.authMessage();
		final LoginMessage msg = new LoginMessage();
		msg.add(CLIENT_ID.mkTag(clientId));
		final String hex = KsmaCrypt.bytesToHex(authMessage);
		msg.add(AUTH_MESSAGE.mkTag(hex));
		if (mobileAuthParams.hasPublishTokens()) {
			final AuthenticationMessageReceiver receiver = new AuthenticationMessageReceiver(BaseLog.instance());
			final AuthenticationMessage authenticationMessage = receiver.fromByteArray(Util.extendForAuthHandler(AuthenticationHandler.removeMsgHeader(authMessage, authMessage.length)));
			final boolean sendPublishToken;
			if (authenticationMessage instanceof AuthenticationMessageXYZ) {
				sendPublishToken = ((AuthenticationMessageXYZ) authenticationMessage).isClientProofMsg();
			} else if (authenticationMessage instanceof AuthenticationMessageST) {
				sendPublishToken = ((AuthenticationMessageST) authenticationMessage).isClientResponseMsg();
			} else {
				sendPublishToken = false;
			}
			if (sendPublishToken) {
				msg.add(AUTH_PARAMS_BIT_MASK.mkTag(mobileAuthParams.publishTokens()));
			}
		}
		return msg;
	}

	/**
	 * The flag mask holds only AUTH_COMPLETED, base64 encoded. Publish tokens are always sent, and
	 * short token hashes only when present.
	 */
	public static LoginMessage createAuthCompleteAckResponse(final MobileAuthParams mobileAuthParams, final String shortTokenHashes) {
		final LoginMessage msg = new LoginMessage();
		msg.add(AUTH_DATA_FLAG.mkTag(UDataFlagMask.toBase64Stream(UDataFlagMask.createFromBits(Arrays.asList(AuthFlags.AUTH_COMPLETED)))));
		msg.add(AUTH_PARAMS_BIT_MASK.mkTag(mobileAuthParams.publishTokens()));
		if (BaseUtils.isNotNull(shortTokenHashes)) {
			msg.add(AUTH_PARAMS_SHORT_TOKENS.mkTag(shortTokenHashes));
		}
		return msg;
	}

	/**
	 * Returns an XYZauthMessage, not a LoginMessage, so none of the encryption flags here apply.
	 */
	public static ISendMessage createXYZauthenticationMessage(final byte[] tstmessage) {
		return new XYZauthMessage(tstmessage);
	}

	public LoginMessage() {
		this(false);
	}

	public LoginMessage(boolean encryptionRequired) {
		super("A");
		m_encryptionRequired = encryptionRequired;
		m_nsEncryptionRequired = m_encryptionRequired;
	}

	/**
	 * Needs at least 4 bytes; a shorter array makes the length negative and the allocation throws.
	 * For example, a 10-byte array yields its last 6 bytes.
	 */
	public static byte[] trimForClientServer(byte[] array) {
		// drop the 4-byte message header
		final int length = array.length - 4;
		final byte[] trimmed = new byte[length];
		System.arraycopy(array, 4, trimmed, 0, length);
		return trimmed;
	}

	/**
	 * Auth params and the session id are added only when present; client id, service name and the
	 * hex auth message are always sent.
	 */
	public static LoginMessage createClientSimpleAuthChallenge(final long clientId, final String serviceName,
			final byte[] authMessage, final String authParams, final Integer authSessionID) {
		final LoginMessage msg = new LoginMessage();

		msg.add(CLIENT_ID.mkTag(clientId));
		msg.add(SERVICE_NAME.mkTag(serviceName));
		if (BaseUtils.isNotNull(authParams)) {
			msg.add(AUTH_PARAMS.mkTag(authParams));
		}

		final String hex = KsmaCrypt.bytesToHex(authMessage);
		msg.add(AUTH_MESSAGE.mkTag(hex));
		if (authSessionID != null) {
			msg.add(AUTH_SESSION_ID.mkTag(authSessionID));
		}
		return msg;
	}

	/**
	 * Reads the user name and competing state back from the tags, passing the name through
	 * encryptUserFileName and then maskUserSensitiveData before it is printed.
	 */
	public String toString() {
		String userName = FixTags.USERNAME.get(this);
		Integer competingState = FixTags.COMPETING_STATE.get(this);
		return "LoginMessage[username="
				+ IbCommonUtils.maskUserSensitiveData(StringUtils.encryptUserFileName(userName))
				+ ", competingState=" + competingState + ']';

	}

	public boolean isEncryptRequired() {
		return m_encryptionRequired;
	}

	public boolean isNsEncryptRequired() {
		return m_nsEncryptionRequired;
	}

}
