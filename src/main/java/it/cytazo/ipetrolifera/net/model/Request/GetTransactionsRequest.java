/*
 * Builds the statement query from customer id, token and mode, each serialized under its field
 * name.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body of the statement call. mode is "SELF" or "SERV".
 */
public class GetTransactionsRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    /**
     * Plain text with no check, so any value other than the two listed ones is sent unchanged and
     * left to the server.
     */
    @JsonProperty
    private String mode;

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

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
