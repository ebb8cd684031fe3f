/*
 * Holds the login reply as Jackson maps it from JSON: each @JsonProperty field takes the JSON key
 * of the same name, and the nested objects fill Customer and then Card. Any key missing from the
 * reply leaves its field null. The customer's states and each card's balances share the Balances
 * type. All three classes are Serializable, so Java serialization of the tree also needs
 * OperationResult and Balances to be Serializable, or writing it throws NotSerializableException.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reply to the login call: the session token and the customer with its states and cards.
 * Serializable, since the verification dialog receives it in its arguments.
 */
public class LoginResponse implements Serializable {
    /**
     * Check its result code before using token or customer, which a reply without those keys
     * leaves null.
     */
    @JsonProperty
    private OperationResult result;
    /**
     * Session token, sent back with the customer id in every later call.
     */
    @JsonProperty
    private String token;
    /**
     * Filled from the nested customer object of the reply; null if the reply has none.
     */
    @JsonProperty
    private Customer customer;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public String toString() {
        // Prints the nested customer and its cards through their own toString methods.
        return "LoginResponse{" +
                "result=" + result +
                ", token='" + token + '\'' +
                ", customer=" + customer +
                '}';
    }

    /**
     * Static nested, so Jackson can build it without an enclosing LoginResponse instance.
     */
    public static class Customer implements Serializable {
        /**
         * Paired with the token in the calls made after login.
         */
        @JsonProperty
        private String customerId;
        @JsonProperty
        private String name;
        @JsonProperty
        private String msisdn;
        /**
         * Customer states as key and value entries. Key "P" with value "N" or no value means the
         * phone number is not verified yet.
         */
        @JsonProperty
        private Balances states;
        /**
         * One entry per card in the order of the JSON array; null, not empty, when the reply omits
         * the key.
         */
        @JsonProperty
        private List<Card> cards;

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public void setMsisdn(String msisdn) {
            this.msisdn = msisdn;
        }

        public Balances getStates() {
            return states;
        }

        public void setStates(Balances states) {
            this.states = states;
        }

        public List<Card> getCards() {
            return cards;
        }

        public void setCards(List<Card> cards) {
            this.cards = cards;
        }

        /**
         * Includes states and cards, so each Card's toString appears inside this text.
         */
        @Override
        public String toString() {
            return "Customer{" +
                    "customerId='" + customerId + '\'' +
                    ", name='" + name + '\'' +
                    ", msisdn='" + msisdn + '\'' +
                    ", states=" + states +
                    ", cards=" + cards +
                    '}';
        }

        /**
         * A loyalty card with its point balances: "PNT_QLF" fuel points and "PNT_STN" prize
         * points.
         */
        public static class Card implements Serializable {
            @JsonProperty
            private String cardNumber;
            @JsonProperty
            private String campaignCode;
            /**
             * Same Balances type as the customer's states, here holding the card's point totals.
             */
            @JsonProperty
            private Balances balances;

            public String getCardNumber() {
                return cardNumber;
            }

            public void setCardNumber(String cardNumber) {
                this.cardNumber = cardNumber;
            }

            public String getCampaignCode() {
                return campaignCode;
            }

            public void setCampaignCode(String campaignCode) {
                this.campaignCode = campaignCode;
            }

            public Balances getBalances() {
                return balances;
            }

            public void setBalances(Balances balances) {
                this.balances = balances;
            }

            @Override
            public String toString() {
                return "Card{" +
                        "cardNumber='" + cardNumber + '\'' +
                        ", campaignCode='" + campaignCode + '\'' +
                        ", balances=" + balances +
                        '}';
            }
        }
    }
}
