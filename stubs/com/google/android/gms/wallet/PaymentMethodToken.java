// Stand-in for the Google Pay client: the token of the chosen payment method.
package com.google.android.gms.wallet;

import java.io.Serializable;

/**
 * The token is a public settable field here; Play services exposes only getToken.
 */
public final class PaymentMethodToken implements Serializable {

    public String token;

    public String getToken() {
        return token;
    }
}
