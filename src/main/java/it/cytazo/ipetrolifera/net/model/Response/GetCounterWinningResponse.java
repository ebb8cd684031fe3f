/*
 * Carries an operation result and a winnings total, which Jackson fills from the JSON fields
 * result and totWinnings.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetCounterWinningResponse implements Serializable {
    @JsonProperty
    private OperationResult result;
    /**
     * Stored as the text the server sends. Nothing here parses it as a number, so callers that
     * need arithmetic must convert it themselves.
     */
    @JsonProperty
    private String totWinnings;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    public String getTotWinnings() {
        return totWinnings;
    }

    public void setTotWinnings(String totWinnings) {
        this.totWinnings = totWinnings;
    }

    @Override
    public String toString() {
        return "GetVouchersResponse{" +
                "result=" + result +
                ", totWinnings=" + totWinnings +
                "}";
    }

}
