/*
 * Carries the JSON body of a redemption request: six String fields, each null until set, sent by
 * Jackson next to the inherited request block.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The request block is stamped once, in GenericRequest's constructor, so a request object reused
 * for a second call repeats the earlier requestId.
 */
public class MakeRedemptionRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    @JsonProperty
    private String campaignCode;

    /**
     * A single card number, unlike CardToCardRequest, which sends two.
     */
    @JsonProperty
    private String cardNumber;

    @JsonProperty
    private String catalogCode;

    @JsonProperty
    private String prizeCode;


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

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCatalogCode() {
        return catalogCode;
    }

    public void setCatalogCode(String catalogCode) {
        this.catalogCode = catalogCode;
    }

    public String getPrizeCode() {
        return prizeCode;
    }

    public void setPrizeCode(String prizeCode) {
        this.prizeCode = prizeCode;
    }
}
