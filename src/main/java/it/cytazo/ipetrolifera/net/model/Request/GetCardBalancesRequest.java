/*
 * Holds the four values of a balance query: customer id, token, campaign code and card number.
 * Jackson writes them from the annotated fields under their own names. The field set matches
 * AssociateCardRequest field for field.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body asking the point balances of one of the customer's cards.
 */
public class GetCardBalancesRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    @JsonProperty
    private String campaignCode;

    /**
     * The card whose balances are asked. The setter does no check, so an empty or null number is
     * stored unchanged.
     */
    @JsonProperty
    private String cardNumber;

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
}
