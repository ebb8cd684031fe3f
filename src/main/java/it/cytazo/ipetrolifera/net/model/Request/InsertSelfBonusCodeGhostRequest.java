package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body inserting a bonus code without login; the phone number stands in for the customer.
 */
public class InsertSelfBonusCodeGhostRequest extends GenericRequest {

    @JsonProperty
    private String bonusCode;

    @JsonProperty
    private String msisdn;

    public String getBonusCode() {
        return bonusCode;
    }

    public void setBonusCode(String bonusCode) {
        this.bonusCode = bonusCode;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
