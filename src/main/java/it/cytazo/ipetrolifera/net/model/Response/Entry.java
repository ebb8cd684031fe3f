package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One key and value pair, as found in balances ("PNT_STN", "PNT_QLF") and customer states ("P").
 * Both are kept as text.
 */
public class Entry implements Serializable {
    @JsonProperty
    private String key;
    @JsonProperty
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Entry{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
