/*
 * Pairs the logged-in customer's id and token with a bonus code. Unlike
 * InsertSelfBonusCodeGhostRequest, it carries no phone number.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body inserting the bonus code of a self-service receipt for a logged-in customer.
 */
public class InsertSelfBonusCodeRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    /**
     * The code as typed, sent unchanged; no length or format check is done here.
     */
    @JsonProperty
    private String bonusCode;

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

    public String getBonusCode() {
        return bonusCode;
    }

    public void setBonusCode(String bonusCode) {
        this.bonusCode = bonusCode;
    }
}
