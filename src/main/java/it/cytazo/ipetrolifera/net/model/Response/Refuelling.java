/*
 * Maps the refuelling linked to a bonus code from JSON with Jackson; each field takes the JSON key
 * of the same name. Strings stay null when their key is missing.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The refuelling a bonus code belongs to. amount is the euro value as text, shown as received;
 * dateTime is in epoch seconds.
 */
public class Refuelling implements Serializable {
    @JsonProperty
    private String stationId;
    @JsonProperty
    private String stationName;
    @JsonProperty
    private String stationAddress;
    /**
     * Kept as text, so no rounding or locale formatting touches it before display.
     */
    @JsonProperty
    private String amount;
    /**
     * A primitive long, so a missing key leaves 0, the epoch itself, rather than null.
     * java.util.Date counts milliseconds, so multiply by 1000 before building one.
     */
    @JsonProperty
    private long dateTime;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return "Refuelling{" +
                "stationId='" + stationId + '\'' +
                ", stationName='" + stationName + '\'' +
                ", stationAddress='" + stationAddress + '\'' +
                ", amount='" + amount + '\'' +
                ", dateTime=" + dateTime +
                '}';
    }
}
