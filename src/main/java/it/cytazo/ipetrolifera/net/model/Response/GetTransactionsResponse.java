/*
 * Maps the statement reply into an OperationResult and a list of Transactions. Each Transaction
 * holds its operation data and an optional EntryValueAsInteger of key and point-count pairs. The
 * list starts as an empty ArrayList, and getTransactions replaces a null with a new empty list, so
 * readers can iterate without a null check. The nested types are static and Serializable, so each
 * level can be built on its own and the whole reply kept as a unit.
 */
package it.cytazo.ipetrolifera.net.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The customer's statement for the requested mode, one Transaction per operation.
 */
public class GetTransactionsResponse implements Serializable {
    /**
     * Null if the reply carries no result key; it is not checked here.
     */
    @JsonProperty
    private OperationResult result;
    /**
     * Starts empty, so a reply without a transactions key keeps an empty list. An explicit null in
     * the reply, or a null passed to the setter, replaces it; the getter then puts a list back.
     */
    @JsonProperty
    private List<Transaction> transactions = new ArrayList<Transaction>();

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }

    /**
     * Never null: a reply without transactions gives an empty list.
     */
    public List<Transaction> getTransactions() {
        // Swaps a null for a fresh list and stores it, so later calls return that same list and
        // additions made through it stay in this object.
        if (transactions == null) {
            transactions = new ArrayList<Transaction>();
        }
        return transactions;
    }

    /**
     * Accepts null; getTransactions later turns it into an empty list.
     */
    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public String toString() {
        return "GetTransactionsResponse{" +
                "result=" + result +
                ", transactions=" + transactions +
                '}';
    }

    /**
     * One operation of the statement. operationCode selects the row layout and icon (C9, P6, P1,
     * TD ...); dateTime is in epoch seconds. The two balances are the points moved, null when the
     * operation moved none.
     */
    public static class Transaction implements Serializable {
        @JsonProperty
        private String operationCode;
        @JsonProperty
        private String operationName;
        /**
         * A primitive long, so a missing dateTime reads as 0, not null. Java Date takes
         * milliseconds, so a value of 1500 seconds must become 1500000 ms.
         */
        @JsonProperty
        private long dateTime;
        @JsonProperty
        private String voucherCode;
        @JsonProperty
        private String stationAddress;
        @JsonProperty
        private String bonusCode;
        @JsonProperty
        private String bonusName;
        /**
         * Integer rather than int, so an absent value stays null and can be told apart from 0
         * points moved.
         */
        @JsonProperty
        private Integer balanceQualifying;
        @JsonProperty
        private Integer balanceStandard;
        /**
         * Primitive double: a missing amount reads as 0.0, which cannot be told apart from a real
         * zero amount.
         */
        @JsonProperty
        private double amount;
        /**
         * Null when the operation lists no advantages. Each entry's value is an Integer that may
         * itself be null.
         */
        @JsonProperty
        private EntryValueAsInteger advantages;

        public String getOperationCode() {
            return operationCode;
        }

        public void setOperationCode(String operationCode) {
            this.operationCode = operationCode;
        }

        public String getOperationName() {
            return operationName;
        }

        public void setOperationName(String operationName) {
            this.operationName = operationName;
        }

        public long getDateTime() {
            return dateTime;
        }

        public void setDateTime(long dateTime) {
            this.dateTime = dateTime;
        }

        public String getVoucherCode() {
            return voucherCode;
        }

        public void setVoucherCode(String voucherCode) {
            this.voucherCode = voucherCode;
        }

        public String getStationAddress() {
            return stationAddress;
        }

        public void setStationAddress(String stationAddress) {
            this.stationAddress = stationAddress;
        }

        public String getBonusCode() {
            return bonusCode;
        }

        public void setBonusCode(String bonusCode) {
            this.bonusCode = bonusCode;
        }

        public String getBonusName() {
            return bonusName;
        }

        public void setBonusName(String bonusName) {
            this.bonusName = bonusName;
        }

        public Integer getBalanceQualifying() {
            return balanceQualifying;
        }

        public void setBalanceQualifying(Integer balanceQualifying) {
            this.balanceQualifying = balanceQualifying;
        }

        public Integer getBalanceStandard() {
            return balanceStandard;
        }

        public void setBalanceStandard(Integer balanceStandard) {
            this.balanceStandard = balanceStandard;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public EntryValueAsInteger getAdvantages() {
            return advantages;
        }

        public void setAdvantages(EntryValueAsInteger advantages) {
            this.advantages = advantages;
        }

        @Override
        public String toString() {
            return "Transaction{" +
                    "operationCode='" + operationCode + '\'' +
                    ", operationName='" + operationName + '\'' +
                    ", dateTime=" + dateTime +
                    ", voucherCode='" + voucherCode + '\'' +
                    ", stationAddress='" + stationAddress + '\'' +
                    ", bonusCode='" + bonusCode + '\'' +
                    ", bonusName='" + bonusName + '\'' +
                    ", balanceQualifying=" + balanceQualifying +
                    ", balanceStandard=" + balanceStandard +
                    ", amount=" + amount +
                    ", advantages=" + advantages +
                    '}';
        }

        /**
         * Like Balances, but with integer values: the points an operation cost or earned.
         */
        public static class EntryValueAsInteger implements Serializable {
            /**
             * Null if the key is absent; otherwise the list keeps the order of the array in the
             * reply.
             */
            @JsonProperty
            private List<InnerEntry> entry;

            public List<InnerEntry> getEntry() {
                return entry;
            }

            public void setEntry(List<InnerEntry> entry) {
                this.entry = entry;
            }

            @Override
            public String toString() {
                return "EntryValueAsInteger{" +
                        "entry=" + entry +
                        '}';
            }

            /**
             * One key with a point count. Unlike Entry, the value is read as a number, so
             * non-numeric text in the reply makes deserialization fail.
             */
            public static class InnerEntry implements Serializable {
                @JsonProperty
                private String key;
                /**
                 * Integer rather than int, so a missing or null value stays null instead of 0.
                 */
                @JsonProperty
                private Integer value;

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public Integer getValue() {
                    return value;
                }

                public void setValue(Integer value) {
                    this.value = value;
                }

                @Override
                public String toString() {
                    return "InnerEntry{" +
                            "key='" + key + '\'' +
                            ", value=" + value +
                            '}';
                }
            }
        }
    }
}
