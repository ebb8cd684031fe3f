/*
 * Carries the customer id, token and the phone number to verify. The follow-up VerifyMsisdnRequest
 * sends the received code but has no number field.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body asking the server to send a security code to the given phone number.
 */
public class RequestVerifyMsisdnRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    /**
     * Stored as the text given, so its format, such as prefix or spaces, is not checked here.
     */
    @JsonProperty
    private String msisdn;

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

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
