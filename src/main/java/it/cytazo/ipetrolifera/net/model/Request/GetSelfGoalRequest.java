/*
 * Sends only the customer id and session token. The JSON keys are the field names, since the
 * annotations give no explicit name.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body of the self-service goals call.
 */
public class GetSelfGoalRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    /**
     * Stored as given; there is no check for null or empty.
     */
    @JsonProperty
    private String token;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
