/*
 * Describes a device's push subscription as nine String fields for Jackson, on top of the
 * inherited request block. equals and hashCode look only at those nine fields, comparing each
 * null-safely through equalsIgnoreNull. Two requests built at different moments with the same
 * values therefore match even though their requestIds differ.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.Arrays;

public class PushNotificationSubscriptionRequest extends GenericRequest {

    @JsonProperty
    private String agentPlatform;

    @JsonProperty
    private String agentOS;

    @JsonProperty
    private String agentOSVersion;

    @JsonProperty
    private String agentLocale;

    @JsonProperty
    private String installationIdentifier;

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String pushToken;

    @JsonProperty
    private String state;

    @JsonProperty
    private String releaseMode;

    public String getAgentPlatform() {
        return agentPlatform;
    }

    public void setAgentPlatform(String agentPlatform) {
        this.agentPlatform = agentPlatform;
    }

    public String getAgentOS() {
        return agentOS;
    }

    public void setAgentOS(String agentOS) {
        this.agentOS = agentOS;
    }

    public String getAgentOSVersion() {
        return agentOSVersion;
    }

    public void setAgentOSVersion(String agentOSVersion) {
        this.agentOSVersion = agentOSVersion;
    }

    public String getAgentLocale() {
        return agentLocale;
    }

    public void setAgentLocale(String agentLocale) {
        this.agentLocale = agentLocale;
    }

    public String getInstallationIdentifier() {
        return installationIdentifier;
    }

    public void setInstallationIdentifier(String installationIdentifier) {
        this.installationIdentifier = installationIdentifier;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReleaseMode() {
        return releaseMode;
    }

    public void setReleaseMode(String releaseMode) {
        this.releaseMode = releaseMode;
    }

    /**
     * Each field is passed as (other, this); equalsIgnoreNull gives the same answer either way
     * round, and && stops at the first mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before the cast; an instance
        // of a subclass can still pass.
        if (!(obj instanceof PushNotificationSubscriptionRequest)) {
            return false;
        }
        PushNotificationSubscriptionRequest request = (PushNotificationSubscriptionRequest)obj;
        return (
            equalsIgnoreNull(request.getAgentPlatform(), agentPlatform) &&
            equalsIgnoreNull(request.getAgentOS(), agentOS) &&
            equalsIgnoreNull(request.getAgentOSVersion(), agentOSVersion) &&
            equalsIgnoreNull(request.getAgentLocale(),agentLocale) &&
            equalsIgnoreNull(request.getInstallationIdentifier(),installationIdentifier) &&
            equalsIgnoreNull(request.getCustomerId(),customerId) &&
            equalsIgnoreNull(request.getPushToken(),pushToken) &&
            equalsIgnoreNull(request.getState(), state) &&
            equalsIgnoreNull(request.getReleaseMode(), releaseMode)
        );
    }

    /** Built from the same nine fields as equals, so equal requests hash alike. */
    @Override
    public int hashCode() {
        // Arrays.hashCode counts a null element as 0, so unset fields hash without error and agree
        // with equalsIgnoreNull treating two nulls as equal.
        return Arrays.hashCode(new Object[] {agentPlatform, agentOS, agentOSVersion, agentLocale,
                installationIdentifier, customerId, pushToken, state, releaseMode});
    }

    /**
     * True when both are null or both hold the same characters; one null and one set, such as
     * (null, "it_IT"), gives false. Case matters: "IOS" and "ios" differ.
     */
    private boolean equalsIgnoreNull(String s1, String s2) {
        return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
    }
}
