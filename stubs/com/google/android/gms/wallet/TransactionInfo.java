// Stand-in for the Google Pay client: the price and currency of a payment request.
package com.google.android.gms.wallet;

public final class TransactionInfo {

    public String currencyCode;
    public String totalPrice;
    public int totalPriceStatus;

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public final class Builder {
        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            totalPriceStatus = status;
            return this;
        }

        public TransactionInfo build() {
            // Nothing is checked here, unlike the Google Pay client, which throws when no currency
            // code is set.
            return TransactionInfo.this;
        }
    }
}
