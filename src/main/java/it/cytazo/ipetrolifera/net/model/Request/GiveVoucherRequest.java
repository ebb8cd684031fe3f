/*
 * Combines the session fields, a template URL, the voucher to give and the receiver's name and
 * address into one JSON body. The voucher has the nested GetVouchersResponse.Voucher type, so a
 * voucher read from the list reply can be set here directly. It is then serialized as a nested
 * object with its own annotated fields.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON body giving a voucher to someone else, who receives it by e-mail laid out with the template
 * at the given URL.
 */
public class GiveVoucherRequest extends GenericRequest {

    @JsonProperty
    private String customerId;

    @JsonProperty
    private String token;

    @JsonProperty
    private String template;

    /**
     * Reuses the reply type, so any field added to Voucher also appears in this request body.
     */
    @JsonProperty
    private GetVouchersResponse.Voucher voucher;

    @JsonProperty
    private String receiverName;

    /**
     * Stored as given; the address is not validated here.
     */
    @JsonProperty
    private String receiverEmail;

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

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }
}
