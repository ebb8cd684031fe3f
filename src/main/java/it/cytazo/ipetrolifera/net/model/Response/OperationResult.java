package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Outcome of a loyalty call, sent as "result" in every reply. resultCode "000" means success,
 * "1104" an expired token; any other code names an error listed in CodeMessageMapping.
 */
public class OperationResult implements Serializable {
    @JsonProperty
    private String requestId;
    @JsonProperty
    private String resultCode;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "OperationResult{" +
                "requestId='" + requestId + '\'' +
                ", resultCode='" + resultCode + '\'' +
                '}';
    }
}
