// Stand-in for the Google Pay client: a ready-to-pay request, its values kept for a test to read.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class IsReadyToPayRequest {

    /**
     * Public fields that tests read directly; the Play services class keeps these values behind
     * getters.
     */
    public final List<Integer> allowedPaymentMethods = new ArrayList<>();
    public final List<Integer> allowedCardNetworks = new ArrayList<>();
    public boolean existingPaymentMethodRequired;

    public static Builder newBuilder() {
        return new IsReadyToPayRequest().new Builder();
    }

    public final class Builder {
        public Builder setExistingPaymentMethodRequired(boolean required) {
            existingPaymentMethodRequired = required;
            return this;
        }

        public Builder addAllowedPaymentMethod(int method) {
            allowedPaymentMethods.add(method);
            return this;
        }

        public Builder addAllowedCardNetwork(int network) {
            allowedCardNetworks.add(network);
            return this;
        }

        public IsReadyToPayRequest build() {
            return IsReadyToPayRequest.this;
        }
    }
}
