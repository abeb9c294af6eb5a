/*
 * Handles a login response by first telling the login processor an auth message arrived, then
 * routing on the message's tags. A successful response is handed on as an ILoginContext. A
 * competition flag passes its text on, and a redirect peer triggers a redirect. Otherwise the
 * error code is mapped to a failure reason, except the out-of-resources code, which drops the
 * connection instead. Every context accessor reads its tag from the captured message's id map on
 * each call, so the context reflects that one message.
 */
package login;

import static messages.tags.FixTags.*;

import account.AllocationDataHolder;

import com.connection.util.BaseUtils;

import command.ICommand;

import control.Control;
import control.ErrorReason;
import control.LoginTelemetryManager;
import control.ServerErrorReason;

import cylerel.shared.interfaces.SharedFactory;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class LoginCommand implements ICommand {

	/**
	 * Receives every callback produced by process; set once in the constructor.
	 */
	public final ILoginProcessor m_loginProcessor;

	public LoginCommand(ILoginProcessor loginProcessor) {
		m_loginProcessor = loginProcessor;
	}

	/**
	 * Expects message.idMap() to hold the response tags; each branch below reads only the tags it
	 * needs.
	 */
	public void process(final MessageProxy message) {
		// Called before any branch, so the processor hears of every auth message, whether it
		// succeeds, fails or goes unrecognized.
		m_loginProcessor.onAuthMessage();

		final FixTags.BooleanTagDescription isOkStatus = IS_OK;

		// Success is checked first: a message carrying both IS_OK and COMPETITION goes only to
		// onLogin.
		if (isOkStatus.isTrue(message.idMap())) {
			// The context copies nothing up front. allocationHolder builds a new
			// AllocationDataHolder on every call, so a caller needing one instance should keep the
			// result.
			m_loginProcessor.onLogin(new ILoginContext() {
				public AllocationDataHolder allocationHolder() {
					return new AllocationDataHolder(message);
				}

				public String allowedFeatures() {
					return ALLOWED_FEATURES.get(message.idMap());
				}

				public int heartbeatInterval() {
					return HEARTBEAT_INTERVAL.intFromStream(message.idMap());
				}

				public int heartbeatTimeout() {
					return HEARTBEAT_TIMEOUT.intFromStream(message.idMap());
				}

				public boolean reConnect() {
					return RECONNECT.isTrue(message.idMap());
				}

				public String serverName() {
					return SERVER_NAME.fromStream(message.idMap());
				}

				public String waterMark() {
					return WATERMARK.get(message.idMap());
				}

				public String availableChartPeriods() {
					return AVAILABLE_CHART_PERIODS.get(message.idMap());
				}

				public String predefinedContracts() {
					return PREDEFINED_CONTRACTS.get(message.idMap());
				}

				public String upgradeMessage() {
					return UPGRADE_MESSAGE.get(message.idMap());
				}

				public String upgradeType() {
					return UPGRADE_TYPE.get(message.idMap());
				}

				public String upgradeUrl() {
					return UPGRADE_URL.get(message.idMap());
				}

				public String whiteLabeledLogoUrl() {
					return WHITE_LABELED_LOGO_ICON_URL.get(message.idMap());
				}

				public boolean whiteLabeledUser() {
					return WHITE_LABELED_USER.isTrue(message.idMap());
				}

				public String whiteLabeledId() {
					return WHITE_LABELED_ID.get(message.idMap());
				}

				public String whiteLabeledShortName() {
					return WHITE_LABELED_SHORT_NAME.get(message.idMap());
				}

				public String whiteLabeledName() {
					return WHITE_LABELED_NAME.get(message.idMap());
				}

				public Integer readOnlyAccessBackendState() {
					return READ_ONLY_ACCESS_STATE.fromStream(message.idMap());
				}

				public String ssoBaseUrl() {
					return SSO_BASE_URL.fromStream(message.idMap());
				}

				public String baseSsoAccount() {
					return ACCOUNT.fromStream(message.idMap());
				}

				public String storageVendorType() {
					return STORAGE_VENDOR_TYPE.fromStream(message.idMap());
				}

				public String storageVendorAccessKey() {
					return STORAGE_VENDOR_ACCESS_KEY.fromStream(message.idMap());
				}

				public String storageVendorServer() {
					return STORAGE_VENDOR_SERVER.fromStream(message.idMap());
				}

				public String nseLinks() {
					return NSE_LINKS.get(message.idMap());
				}

				public String userAccountTypesMask() {
					return USER_ACCOUNT_TYPES.get(message.idMap());
				}

				public String paperUserName() { return PAPER_USER_NAME.get(message.idMap());}

				public String userNameFromAlias() {
					return USER_NAME_FROM_ALIAS.get(message.idMap());
				}

				@Override
				public String serverBuildAndRev() {
					return SERVER_BUILD_AND_REV.fromStream(message.idMap());
				}

				public String permissionTimeStamp() {
					return PERMISSION_TIME_STAMP.get(message.idMap());
				}

				@Override
				public int snapshotRefreshTimeout() {
					return SNAPSHOT_REFRESH_TIMEOUT.intFromStream(message.idMap());
				}
				
				public int refreshTimeout() {
					return REFRESH_TIMEOUT.intFromStream(message.idMap());
				}
				public int socketDropTimeout() {
					return SOCKET_DROP_TIMEOUT.intFromStream(message.idMap());
				}
				public String authSessionTokenName() {
					return AUTH_SESSION_TOKEN_NAME.get(message.idMap());
				}
				@Override
				public String ccpSessionId() {
					return CCP_SESSION_ID.get(message.idMap());
				}

				@Override
				public String logUploadKey() {
					return LOG_UPLOAD_KEY.get(message.idMap());
				}
			});
		} else if (COMPETITION.isTrue(message.idMap())) {
			final String competitionText = TEXT.get(message.idMap());
			m_loginProcessor.onCompetition(competitionText);

		} else {
			// The redirect is checked before any error code, so a non-OK response carrying a peer
			// is redirected rather than reported as a failure.
			final String redirectPeer = REDIRECT_PEER.fromStream(message.idMap());
			if (BaseUtils.isNotNull(redirectPeer)) {
				m_loginProcessor.redirect(redirectPeer);

			} else if (!isOkStatus.isTrue(message.idMap())) {				
				final String url = URL.fromStream(message.idMap());
				Integer errorCode = ERROR_CODE.fromStream(message.idMap());
				if (errorCode != null) {
					// Known codes map to a ServerErrorReason; when the message also carries a URL,
					// the reason is recreated to include it.
					ServerErrorReason reason = ServerErrorReason.findError(errorCode);
					if (reason != null && BaseUtils.isNotNull(url)) {
						reason = ServerErrorReason.recreateError(reason, url);
					}
					if (reason != null) {
						// Only reasons that ask for specific processing take the server-supplied
						// title and description text.
						if (reason.needSpecificProcessing()) {
							reason.title(MESSAGE_TITLE.fromStream(message.idMap())).errorDescription(TEXT.fromStream(message.idMap()));
						}
						// A code equal to OUT_OF_RESOURCES_ERROR.code() never reaches
						// m_loginProcessor.fail. Instead the farm name is reset, the connection is
						// dropped and telemetry records the failure.
						if (ServerErrorReason.OUT_OF_RESOURCES_ERROR.code() == errorCode) {
							S.warning("Dropping connection due to Out Of Resources (200) error.");
							SharedFactory.getClient().resetFarmName();
							Control.instance().disconnect("out of resources", true);
							LoginTelemetryManager.getInstance().fail("out_of_resources");
						} else {
							m_loginProcessor.fail(reason);
						}
					} else {
						S.warning("can't recognize failure response [" + message + "]");
						// unknown error code: fall back to the generic failure below
						errorCode = null;
					}
				} 
				// Reached both when no code was sent and when the code was unrecognized, so either
				// case becomes a generic ErrorReason built from the TEXT tag.
				if (errorCode == null) {
					final String failText = TEXT.get(message.idMap());
					S.err("login fail: errorCode=" + errorCode + "; failText=" + failText);
					m_loginProcessor.fail(new ErrorReason(failText));
				}
			} else {
				S.warning("can't recognize response [" + message + "]");
			}
		}
	}



}
