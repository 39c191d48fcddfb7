// Stand-in for the Google Pay client: the countries a shipping address may be in.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class ShippingAddressRequirements {

    /**
     * A public list here; the Play services class exposes it through a getter.
     */
    public final List<String> allowedCountryCodes = new ArrayList<>();

    public static Builder newBuilder() {
        return new ShippingAddressRequirements().new Builder();
    }

    public final class Builder {
        public Builder addAllowedCountryCode(String countryCode) {
            allowedCountryCodes.add(countryCode);
            return this;
        }

        public ShippingAddressRequirements build() {
            return ShippingAddressRequirements.this;
        }
    }
}
