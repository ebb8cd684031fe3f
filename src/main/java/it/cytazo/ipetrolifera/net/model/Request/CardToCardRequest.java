/*
 * Holds the JSON body of a card-to-card request: Jackson writes the seven annotated fields below
 * next to the request block inherited from GenericRequest, whose constructor fills that block
 * before any setter here runs.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * No constructor is declared, so the implicit one calls GenericRequest's, and every new instance
 * already carries channel, client version and request id.
 */
public class CardToCardRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    @JsonProperty
    private String campaignCode;

    @JsonProperty
    private String cardNumberDon;

    @JsonProperty
    private String cardNumberRec;

    @JsonProperty
    private String advantageType;

    /**
     * A primitive float, so it reads 0.0 until set and is always written as a number, whereas the
     * String fields start as null.
     */
    @JsonProperty
    private float  advantageAmount;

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

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public String getCardNumberDon() {
        return cardNumberDon;
    }

    public void setCardNumberDon(String cardNumberDon) {
        this.cardNumberDon = cardNumberDon;
    }

    public String getCardNumberRec() {
        return cardNumberRec;
    }

    public void setCardNumberRec(String cardNumberRec) {
        this.cardNumberRec = cardNumberRec;
    }

    public String getAdvantageType() {
        return advantageType;
    }

    public void setAdvantageType(String advantageType) {
        this.advantageType = advantageType;
    }

    public float getAdvantageAmount() {
        return advantageAmount;
    }

    public void setAdvantageAmount(float advantageAmount) {
        this.advantageAmount = advantageAmount;
    }
}
