// Stand-in for the Google Pay client: a payment request, its values kept for a test to read.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder writes into public fields that a test reads directly, and build() returns that same
 * object; the Play services class keeps its values behind getters.
 */
public final class PaymentDataRequest {

    public final List<Integer> allowedPaymentMethods = new ArrayList<>();
    public boolean emailRequired;
    public boolean phoneNumberRequired;
    public boolean shippingAddressRequired;
    public TransactionInfo transactionInfo;
    public CardRequirements cardRequirements;
    public ShippingAddressRequirements shippingAddressRequirements;
    public PaymentMethodTokenizationParameters paymentMethodTokenizationParameters;

    public static Builder newBuilder() {
        return new PaymentDataRequest().new Builder();
    }

    public final class Builder {
        public Builder addAllowedPaymentMethod(int method) {
            allowedPaymentMethods.add(method);
            return this;
        }

        public Builder setEmailRequired(boolean required) {
            emailRequired = required;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            phoneNumberRequired = required;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            shippingAddressRequired = required;
            return this;
        }

        public Builder setTransactionInfo(TransactionInfo info) {
            transactionInfo = info;
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            cardRequirements = requirements;
            return this;
        }

        public Builder setShippingAddressRequirements(ShippingAddressRequirements requirements) {
            shippingAddressRequirements = requirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            paymentMethodTokenizationParameters = parameters;
            return this;
        }

        public PaymentDataRequest build() {
            return PaymentDataRequest.this;
        }
    }
}
