/*
 * Carries the customer id, token and the code the customer received. It does not carry the number
 * itself, which only RequestVerifyMsisdnRequest has a field for.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body confirming the phone number with the security code the customer received.
 */
public class VerifyMsisdnRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    /**
     * Kept as text, so leading zeros in the code survive; no format check is done.
     */
    @JsonProperty
    private String securityCode;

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

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
