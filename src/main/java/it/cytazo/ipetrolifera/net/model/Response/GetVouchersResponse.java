/*
 * Maps the voucher-list reply into an OperationResult and a list of Voucher objects. Voucher is a
 * static nested Serializable class that SendVoucherRequest and GiveVoucherRequest embed. Its
 * annotated fields therefore define both what is read here and what those calls write.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The customer's vouchers of the requested mode.
 */
public class GetVouchersResponse implements Serializable {
    /**
     * Null if the reply has no result key.
     */
    @JsonProperty
    private OperationResult result;
    /**
     * Unlike GetTransactionsResponse, this list has no empty default and the getter does not fill
     * one in. It is therefore null when the reply has no vouchers key.
     */
    @JsonProperty
    private List<Voucher> vouchers;

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    @Override
    public String toString() {
        return "GetVouchersResponse{" +
                "result=" + result +
                ", vouchers=" + vouchers +
                '}';
    }

    /**
     * One voucher. It is also sent back as it is in the send and give voucher calls.
     */
    public static class Voucher implements Serializable {
        /**
         * Text, so leading zeros and letters are kept exactly as the server sent them.
         */
        @JsonProperty
        private String voucherCode;
        /**
         * "a" or "b" for a barcode, "u" for a link, anything else for a plain code.
         */
        @JsonProperty
        private String voucherType;
        /**
         * "G" when the voucher was given to someone else.
         */
        @JsonProperty
        private String ownership;
        /**
         * Epoch seconds; 0 means no expiry.
         */
        @JsonProperty
        private long expirationDate;
        @JsonProperty
        private String catalogCode;
        /**
         * Kept as text like catalogCode; neither is checked here.
         */
        @JsonProperty
        private String prizeCode;

        public String getVoucherCode() {
            return voucherCode;
        }

        public void setVoucherCode(String voucherCode) {
            this.voucherCode = voucherCode;
        }

        public String getVoucherType() {
            return voucherType;
        }

        public void setVoucherType(String voucherType) {
            this.voucherType = voucherType;
        }

        public String getOwnership() {
            return ownership;
        }

        public void setOwnership(String ownership) {
            this.ownership = ownership;
        }

        /**
         * Returns seconds. A check for no expiry must test for 0 before any conversion, since 0
         * would otherwise read as the epoch start.
         */
        public long getExpirationDate() {
            return expirationDate;
        }

        public void setExpirationDate(long expirationDate) {
            this.expirationDate = expirationDate;
        }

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

        @Override
        public String toString() {
            // Includes the voucher code, so printing this object writes the code in full.
            return "Voucher{" +
                    "voucherCode='" + voucherCode + '\'' +
                    ", voucherType='" + voucherType + '\'' +
                    ", ownership='" + ownership + '\'' +
                    ", expirationDate=" + expirationDate +
                    ", catalogCode='" + catalogCode + '\'' +
                    ", prizeCode='" + prizeCode + '\'' +
                    '}';
        }
    }
}
