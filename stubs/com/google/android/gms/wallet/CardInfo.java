// Stand-in for the Google Pay client: the chosen card.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

import java.io.Serializable;

/**
 * Public settable fields and Serializable, unlike the Parcelable Play services class.
 */
public final class CardInfo implements Serializable {

    /** A network name such as "VISA". */
    public String cardNetwork;
    /** One of the WalletConstants.CARD_CLASS_* values. */
    public int cardClass;
    public UserAddress billingAddress;

    public String getCardNetwork() {
        return cardNetwork;
    }

    public int getCardClass() {
        return cardClass;
    }

    public UserAddress getBillingAddress() {
        return billingAddress;
    }
}
