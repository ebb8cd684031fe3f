/*
 * Describes a prize by catalog code, prize code and a medium image link, as read by Jackson.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Prize implements Serializable {
    @JsonProperty
    private String catalogCode;
    @JsonProperty
    private String prizeCode;
    private String imgUrlMedium;

    public String getCatalogCode() {
        return catalogCode;
    }

    public void setCatalogCode(String catalogCode) {
        this.catalogCode = catalogCode;
    }

    public String getPrizeCode() {
        return prizeCode;
    }

    public void setPrizeCode(String prizeCode) {
        this.prizeCode = prizeCode;
    }

    public String getImgUrlMedium() {
        return imgUrlMedium;
    }

    public void setImgUrlMedium(String imgUrlMedium) {
        this.imgUrlMedium = imgUrlMedium;
    }

    /**
     * Prints all three fields in single quotes; a null field shows as the text null.
     */
    @Override
    public String toString() {
        return "Prize{" +
                "catalogCode='" + catalogCode + '\'' +
                ", prizeCode='" + prizeCode + '\'' +
                ", imgUrlMedium='" + imgUrlMedium + '\'' +
                '}';
    }
}
