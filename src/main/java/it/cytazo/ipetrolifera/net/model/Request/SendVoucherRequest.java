/*
 * Sends a voucher back to the server together with the session fields and a template URL. It has
 * the same fields as GiveVoucherRequest except the receiver name and e-mail, so the body names no
 * recipient.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body asking the server to e-mail a voucher to its owner, laid out with the template at the
 * given URL.
 */
public class SendVoucherRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    @JsonProperty
    private String template;

    /**
     * A nested GetVouchersResponse.Voucher, serialized as an object under its own field names.
     */
    @JsonProperty
    private GetVouchersResponse.Voucher voucher;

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

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public GetVouchersResponse.Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(GetVouchersResponse.Voucher voucher) {
        this.voucher = voucher;
    }
}
