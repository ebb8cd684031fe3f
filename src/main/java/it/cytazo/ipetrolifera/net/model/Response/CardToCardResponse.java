/*
 * Holds the reply to a card-to-card operation: an operation result plus one card record, read by
 * Jackson, which skips any JSON fields the class does not declare.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardToCardResponse implements Serializable {
    @JsonProperty
    private OperationResult result;
    /**
     * Read from the JSON key cardRec. It reuses the nested card type of the login reply, and that
     * type must also be Serializable for this object to serialize.
     */
    @JsonProperty
    private LoginResponse.Customer.Card cardRec;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    public LoginResponse.Customer.Card getCardRec() {
        return cardRec;
    }

    public void setCardRec(LoginResponse.Customer.Card cardRec) {
        this.cardRec = cardRec;
    }

    @Override
    public String toString() {
        return "CardToCardResponse{" +
                "result=" + result +
                " cardRec= "+ cardRec +
                "}";
    }
}
