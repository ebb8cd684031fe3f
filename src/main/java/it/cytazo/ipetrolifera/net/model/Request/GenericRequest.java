/*
 * Supplies the shared request block: each instance creates its own OperationRequest and stamps it
 * with channel, app version and a time-based request id.
 */
package it.cytazo.ipetrolifera.net.model.Request;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonProperty;

public class GenericRequest {

    /**
     * The field initializer runs before this body despite sitting below it, so request is already
     * set here; instances made in the same millisecond share a requestId.
     */
    public GenericRequest() {
        request.setChannel("APP");
        request.setClientVersion("A" + Utils.getAppVersion(ApiApplication
                .getContext()));
        request.setRequestId("request"
                + Calendar.getInstance().getTimeInMillis());
    }

    @JsonProperty
    private OperationRequest request = new OperationRequest();

    public OperationRequest getRequest() {
        return request;
    }

    /**
     * Replacing the block discards the values the constructor stamped.
     */
    public void setRequest(OperationRequest request) {
        this.request = request;
    }

}
