/*
 * Read-only session facts that ILoginProcessor.onLogin receives once a login reply succeeds; the
 * interface declares only accessors, no setters.
 */
package login;

import account.AllocationDataHolder;

/**
 * The session facts of a successful login reply. Numeric values the reply does not carry read as
 * Integer.MAX_VALUE, others as null or false.
 */
public interface ILoginContext {
    /**
     * Falls under the null rule for non-numeric values, so a caller must check it before use.
     */
    AllocationDataHolder allocationHolder();

    String allowedFeatures();

    int heartbeatInterval();

    int heartbeatTimeout();

    boolean reConnect();

    String serverName();

    String waterMark();

    String availableChartPeriods();

    String predefinedContracts();

    String upgradeMessage();

    String upgradeType();

    String upgradeUrl();

    String whiteLabeledLogoUrl();

    boolean whiteLabeledUser();

    String whiteLabeledId();

    String whiteLabeledShortName();

    String whiteLabeledName();

    /**
     * Boxed, unlike int accessors such as heartbeatInterval, so unboxing a null value into an int
     * throws NullPointerException.
     */
    Integer readOnlyAccessBackendState();

    String ssoBaseUrl();

    String baseSsoAccount();

    String storageVendorType();

    String storageVendorAccessKey();

    String storageVendorServer();

    String nseLinks();

    String userAccountTypesMask();

    String paperUserName();

    String userNameFromAlias();

    String serverBuildAndRev();

    String permissionTimeStamp();

    int snapshotRefreshTimeout();

    int refreshTimeout();

    int socketDropTimeout();

    String authSessionTokenName();

    String ccpSessionId();

    String logUploadKey();
}
