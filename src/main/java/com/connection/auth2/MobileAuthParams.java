/*
 * Each field stays null until its setter runs, and each getter returns the stored value with
 * nothing checked or combined. The three Long fields are boxed so that "never set" can be told
 * apart from 0: the has method reports whether the setter ran, and the getter reads an unset value
 * as 0.
 */
package com.connection.auth2;

/**
 * The authentication parameters of one login: the protocol bit mask, the resume payload for a hot
 * reconnect, which session tokens to keep or publish (masks of XYZSessionTokenType.xyzMaskId), the
 * short hashes of the tokens offered, and the current binary auth message.
 */
public class MobileAuthParams {
    /**
     * A protocol mask of 0 and an unset one read the same through the getter, so only
     * hasAuthProtocolBitMask tells them apart.
     */
    private Long m_authProtocolBitMask;
    private String m_serverResumeAuthParams;
    private Long m_sessionTokensToKeep;
    private String m_shortTokenHashes;
    private String m_clientVersionRangeFixValue;
    /**
     * The setter keeps the caller's array itself and the getter hands that same array back, so
     * changes to it later show here.
     */
    private byte[] m_authMessage;
    private Long m_publishTokens;

    public boolean hasAuthProtocolBitMask() {
        return m_authProtocolBitMask != null;
    }

    public long authProtocolBitMask() {
        return m_authProtocolBitMask != null ? m_authProtocolBitMask : 0L;
    }

    public void authProtocolBitMask(long mask) {
        m_authProtocolBitMask = mask;
    }

    public String serverResumeAuthParams() {
        return m_serverResumeAuthParams;
    }

    public void serverResumeAuthParams(String params) {
        m_serverResumeAuthParams = params;
    }

    public boolean hasSessionTokensToKeep() {
        return m_sessionTokensToKeep != null;
    }

    public long sessionTokensToKeep() {
        return m_sessionTokensToKeep != null ? m_sessionTokensToKeep : 0L;
    }

    public void sessionTokensToKeep(long mask) {
        m_sessionTokensToKeep = mask;
    }

    public String shortTokenHashes() {
        return m_shortTokenHashes;
    }

    public void shortTokenHashes(String hashes) {
        m_shortTokenHashes = hashes;
    }

    public String clientVersionRangeFixValue() {
        return m_clientVersionRangeFixValue;
    }

    public void clientVersionRangeFixValue(String value) {
        m_clientVersionRangeFixValue = value;
    }

    public byte[] authMessage() {
        return m_authMessage;
    }

    public void authMessage(byte[] message) {
        m_authMessage = message;
    }

    public boolean hasPublishTokens() {
        return m_publishTokens != null;
    }

    /**
     * Mask 0x12, for example, names SOFT_TOKEN (id 2, bit 0x2) and ZENITH_KEY (id 5, bit 0x10).
     */
    public long publishTokens() {
        return m_publishTokens != null ? m_publishTokens : 0L;
    }

    public void publishTokens(long mask) {
        m_publishTokens = mask;
    }
}
