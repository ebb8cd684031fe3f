/*
 * Maps the logout reply from JSON with Jackson, keeping only the outcome of the call.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Only the operation outcome is mapped from this reply.
 */
public class LogoutResponse implements Serializable {
    /**
     * Filled from the result key; stays null if the reply lacks it.
     */
    @JsonProperty
    private OperationResult result;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "LogoutResponse{" +
                "result=" + result +
                "}";
    }
}
