/*
 * Holds a provider name, an authorization code and an authorization id for telemetry. Gson
 * SerializedName keys give their JSON names, and equality is by value over all three nullable
 * fields.
 */
package cylerel.shared.auth.token

import com.google.gson.annotations.SerializedName

class OauthTelemetryHolder(
    @SerializedName("provider_name")
    private val providerName: String?,
    @SerializedName("authorization_code")
    private val auth_code: String?,
    @SerializedName("authorization_id")
    private val registrationId: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OauthTelemetryHolder) return false

        if (providerName != other.providerName) return false
        if (auth_code != other.auth_code) return false
        if (registrationId != other.registrationId) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier hash, where a null field contributes 0; it covers the same
        // three fields that equals compares.
        var result = providerName?.hashCode() ?: 0
        result = 31 * result + (auth_code?.hashCode() ?: 0)
        result = 31 * result + (registrationId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OauthTelemetryHolder(providerName=$providerName, auth_code=$auth_code, registrationId=$registrationId)"
    }
}
