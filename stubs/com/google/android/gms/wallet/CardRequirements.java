// Stand-in for the Google Pay client: the card part of a payment request.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class CardRequirements {

    /**
     * Public fields that tests read directly; the Play services class keeps these values behind
     * getters.
     */
    public final List<Integer> allowedCardNetworks = new ArrayList<>();
    public boolean allowPrepaidCards;
    public boolean billingAddressRequired;
    public int billingAddressFormat;

    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public final class Builder {
        public Builder addAllowedCardNetwork(int network) {
            allowedCardNetworks.add(network);
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            allowPrepaidCards = allow;
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            billingAddressRequired = required;
            return this;
        }

        public Builder setBillingAddressFormat(int format) {
            billingAddressFormat = format;
            return this;
        }

        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}
