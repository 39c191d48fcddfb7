// Stand-in for the Google Pay client: the entry point that gives a PaymentsClient.
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {

    /**
     * The context is ignored in this stub, while the Google Pay client binds the returned client
     * to it.
     */
    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient(options);
    }

    public static final class WalletOptions {

        public final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
