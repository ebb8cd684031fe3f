package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Point balances of one card: entry "PNT_STN" holds the prize points and "PNT_QLF" the fuel
 * points, both as integer text.
 */
public class GetCardBalancesResponse implements Serializable {
    @JsonProperty
    private OperationResult result;
    @JsonProperty
    private Balances balances;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    public Balances getBalances() {
        return balances;
    }

    public void setBalances(Balances balances) {
        this.balances = balances;
    }

    @Override
    public String toString() {
        return "GetCardBalancesResponse{" +
                "result=" + result +
                ", balances=" + balances +
                '}';
    }
}
