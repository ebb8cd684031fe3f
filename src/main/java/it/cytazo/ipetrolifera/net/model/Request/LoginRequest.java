package it.cytazo.ipetrolifera.net.model.Request;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body of the login call. customerPassword is the uppercase hex SHA-512 of the password, never
 * the clear text.
 */
public class LoginRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String customerPassword;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerPassword() {
        return customerPassword;
    }

    public void setCustomerPassword(String customerPassword) {
        this.customerPassword = customerPassword;
    }
}
