package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A list of entries under the name "entry": the point balances of a card, and also the states of a
 * customer.
 */
public class Balances implements Serializable {
    @JsonProperty
    private List<Entry> entry;

    public List<Entry> getEntry() {
        return entry;
    }

    public void setEntry(List<Entry> entry) {
        this.entry = entry;
    }

    @Override
    public String toString() {
        return "Balances{" +
                "entry=" + entry +
                '}';
    }
}
