// Stand-in for the Google Pay client: how the payment method is tokenized.
package com.google.android.gms.wallet;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PaymentMethodTokenizationParameters {

    /**
     * A public map that tests read directly; the Play services class keeps its parameters behind a
     * getter.
     */
    public final Map<String, String> parameters = new LinkedHashMap<>();
    public int paymentMethodTokenizationType;

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public final class Builder {
        public Builder addParameter(String name, String value) {
            parameters.put(name, value);
            return this;
        }

        public Builder setPaymentMethodTokenizationType(int type) {
            paymentMethodTokenizationType = type;
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
