// Stand-in for the Google Pay client: the data a completed payment sheet returns.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

import java.io.Serializable;

/**
 * Public fields and Serializable, unlike the Play services class, a Parcelable read through
 * getters.
 */
public final class PaymentData implements Serializable {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    public String googleTransactionId;
    public PaymentMethodToken paymentMethodToken;
    public CardInfo cardInfo;
    public UserAddress shippingAddress;

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public UserAddress getShippingAddress() {
        return shippingAddress;
    }

    public static PaymentData getFromIntent(Intent data) {
        return (PaymentData) data.getSerializableExtra(EXTRA_PAYMENT_DATA);
    }
}
