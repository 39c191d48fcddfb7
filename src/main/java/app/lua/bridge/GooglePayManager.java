/*
 * Bridges Lua script calls to the Google Pay Wallet API: isReadyToPay asks the payments client
 * whether the device can pay and hands a Boolean to a Lua callback, while getPaymentData turns a
 * Lua table into a PaymentDataRequest and opens the payment sheet. The apply methods assemble the
 * request in per-instance builders, check the required merchant and price fields, and send numeric
 * error codes to an error callback. The sheet's outcome comes back through onActivityResult, where
 * the PaymentData is wrapped in a PaymentDataTable that converts fields to Lua values on lookup.
 * The static pendingPaymentData and instance tie the flow together: getInstance reuses the manager
 * only while a payment task is pending, and the success, cancel, error and validation-failure
 * paths clear both.
 */
package app.lua.bridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.konylabs.android.KonyApplication;
import com.konylabs.android.KonyMain;
import com.konylabs.api.util.CommonUtil;
import com.konylabs.ffi.KonyActivityLifeCycleListener;
import com.konylabs.js.api.JSTable;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manager which controls Google Pay functionality
 *
 */

public class GooglePayManager extends KonyActivityLifeCycleListener implements OnCompleteListener {

    private static final String LOG_TAG = "KonyPaymentsManager";

    //The environment variable specifies whether application is requesting the test or production environment.
    public static int environment = WalletConstants.ENVIRONMENT_TEST;

    //Lua-side constant values
    private static final int LUA_CARD_NETWORK_MASTERCARD = 0;
    /**
     * Lua passes these as numbers that arrive as Double and are cut down with intValue before
     * comparison, so 1.0 and 1.9 both select VISA.
     */
    private static final int LUA_CARD_NETWORK_VISA = 1;
    private static final int LUA_CARD_NETWORK_DISCOVER = 2;
    private static final int LUA_CARD_NETWORK_AMEX = 3;
    private static final int LUA_CARD_NETWORK_INTERAC = 4;
    private static final int LUA_CARD_NETWORK_JCB = 5;
    /**
     * Values 6 and 7 name payment methods rather than networks, but toWalletConstant translates
     * both groups through one switch.
     */
    private static final int LUA_PAYMENT_METHOD_TOKENIZED_CARD = 6;
    private static final int LUA_PAYMENT_METHOD_CARD = 7;
    private static final int LUA_PREPAID_CARDS = 8;
    private static final int CONST_9 = 9;
    private static final int LUA_BILLING_ADDRESS_FORMAT_FULL = 10;
    private static final int LUA_PRICE_STATUS_ESTIMATED = 11;
    private static final int CONST_12 = 12;
    private static final int LUA_PRICE_STATUS_NOT_CURRENTLY_KNOWN = 13;
    private static final int CONST_14 = 14;
    private static final int LUA_TOKENIZATION_TYPE_DIRECT = 15;

    //Lua Keys for response data
    private static final String KEY_TRANSACTION_ID = "transactionID";
    /**
     * getTable compares the interned field name to these literals with ==, which works because
     * Java interns string constants.
     */
    private static final String KEY_PAYMENT_TOKEN = "paymentToken";
    private static final String KEY_SELECTED_CARD_INFO = "selectedCardInfo";
    private static final String KEY_SHIPPING_ADDRESS_INFO = "shippingAddressInfo";
    private static final String KEY_BILLING_ADDRESS_INFO = "billingAddressInfo";

    //lua Keys for request
    private static final String KEY_PAYMENT_CARDS_INFO = "paymentCardsInfo";
    /**
     * Top-level and nested keys read from the getPaymentData params table; buildPaymentDataRequest
     * hands each nested table to one apply method.
     */
    private static final String KEY_MERCHANT_INFO = "merchantInfo";
    private static final String KEY_PAYMENT_SUMMARY = "paymentSummary";
    private static final String KEY_PAYMENT_METHOD_TYPE = "paymentMethodType";
    private static final String KEY_PAYMENT_CARD_NETWORKS = "paymentCardNetworks";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_POSTAL_ADDRESS = "postalAddress";
    private static final String KEY_CURRENCY_CODE = "currencyCode";
    private static final String KEY_POSTAL_CODE = "postalCode";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_ADMINISTRATIVE_AREA = "administrativeArea";
    private static final String KEY_LOCALITY = "locality";
    private static final String KEY_AREA = "area";
    private static final String KEY_PRICE_DETAILS = "priceDetails";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_STATUS = "priceStatus";
    private static final String KEY_CARD_NETWORK = "cardNetwork";
    private static final String KEY_CARD_PAYMENT_METHOD = "cardPaymentMethod";

    //Lua keys for merchantInfo
    private static final String KEY_MERCHANT_NAME = "merchantName";
    /**
     * merchantName and merchantID are not sent under their own names; applyTokenizationParameters
     * adds them as the gateway and gatewayMerchantId parameters.
     */
    private static final String KEY_MERCHANT_ID = "merchantID";
    private static final String KEY_TOKENIZATION_TYPE = "tokenizationType";
    private static final String KEY_PUBLIC_KEY = "publicKey";

    //Lua keys for request
    private static final String KEY_ALLOWED_SHIPPING_COUNTRY_CODES = "allowedShippingCountryCodes";
    private static final String KEY_BILLING_ADDRESS_FORMAT = "billingAddressFormat";

    //Lua keys for additional parameters of a KEY_MERCHANT_INFO
    private static final String KEY_ADDITIONAL_PARAMETERS = "additionalParameters";
    //Static keys which can be used in additionalParameters
    private static final String KEY_GATEWAY = "gateway";
    private static final String KEY_GATEWAY_MERCHANT_ID = "gatewayMerchantId";

    //Additional keys returned in response
    private static final String KEY_SORTING_CODE = "sortingCode";
    private static final String KEY_COMPANY_NAME = "companyName";
    private static final String KEY_IS_POST_BOX = "isPostBox";

    //Printable card networks
    private static final String NETWORK_NAME_MASTERCARD = "MASTERCARD";
    private static final String NETWORK_NAME_VISA = "VISA";
    private static final String NETWORK_NAME_DISCOVER = "DISCOVER";
    private static final String NETWORK_NAME_AMEX = "AMEX";
    private static final String NETWORK_NAME_INTERAC = "INTERAC";
    private static final String NETWORK_NAME_JCB = "JCB";

    //Lua card networks
    private static final String PAYMENT_NETWORK_MASTERCARD = "KONY_PAYMENT_NETWORK_MASTERCARD";
    private static final String PAYMENT_NETWORK_VISA = "KONY_PAYMENT_NETWORK_VISA";
    private static final String PAYMENT_NETWORK_DISCOVER = "KONY_PAYMENT_NETWORK_DISCOVER";
    private static final String PAYMENT_NETWORK_AMEX = "KONY_PAYMENT_NETWORK_AMEX";
    private static final String PAYMENT_NETWORK_INTERAC = "KONY_PAYMENT_NETWORK_INTERAC";
    private static final String PAYMENT_NETWORK_JCB = "KONY_PAYMENT_NETWORK_JCB";

    //card types
    private static final String LUA_METHOD_CREDIT = "KONY_METHODTYPE_CREDIT";
    private static final String LUA_METHOD_DEBIT = "KONY_METHODTYPE_DEBIT";
    private static final String LUA_METHOD_PREPAID = "KONY_METHODTYPE_PREPAID";
    private static final String LUA_METHOD_UNKNOWN = "KONY_METHODTYPE_UNKNOWN";

    /**
     * Shared manager; getInstance replaces it whenever no payment task is pending, and
     * reportError, clearPendingRequest and onPaymentDataReceived set it back to null so the next
     * getInstance builds a fresh one.
     */
    private static GooglePayManager instance = null;
    /**
     * Built in the constructor for the environment chosen there; both isReadyToPay and
     * getPaymentData send their requests through it.
     */
    public PaymentsClient paymentsClient;
    /**
     * Set by isReadyToPay and cleared at the end of onComplete.
     */
    private Function readyToPayCallback;
    /**
     * Set by getPaymentData; paymentDataCallback must be a Function or the call fails, while
     * errorCallback stays unset when the caller passes anything else.
     */
    private Function paymentDataCallback;
    private Function errorCallback;

    //Request task holders
    private CardRequirements.Builder cardRequirementsBuilder;
    /**
     * Created once in the constructor and filled step by step by the apply methods, then combined
     * by buildPaymentDataRequest, so a request's settings stay in them until the instance is
     * replaced.
     */
    private ShippingAddressRequirements.Builder shippingRequirementsBuilder;
    private PaymentDataRequest.Builder paymentDataRequestBuilder;
    private PaymentMethodTokenizationParameters.Builder tokenizationParamsBuilder;
    private TransactionInfo.Builder transactionInfoBuilder;

    /**
     * Pending isReadyToPay task.
     */
    private Task<Boolean> isReadyToPayTask = null;

    /**
     * Pending loadPaymentData task.
     */
    public static Task<PaymentData> pendingPaymentData = null;

    /**
     * Passed to AutoResolveHelper.resolveTask and matched in onActivityResult to pick out the
     * payment sheet's result from other activity results.
     */
    public final static int REQUEST_CODE_PAYMENT_DATA = 991;

    //Request validation error constants
    private static final int ERROR_CODE_PRICE = 101;
    /**
     * Sent to errorCallback by the validators; when the sheet itself fails, reportError instead
     * passes the Wallet status code through unchanged.
     */
    private static final int ERROR_CODE_CURRENCY = 102;
    private static final int ERROR_CODE_GATEWAY_NAME = 103;
    private static final int ERROR_CODE_GATEWAY_MERCHANT_ID = 104;
    private static final int ERROR_CODE_PUBLIC_KEY = 107;

    /**
     * Converting card networks to printable strings (Used in response conversion)
     */
    private static Hashtable NETWORK_MAP = new Hashtable();

    static {
        // Keys are the printable network names, values the Lua network strings.
        NETWORK_MAP.put(NETWORK_NAME_MASTERCARD, PAYMENT_NETWORK_MASTERCARD);
        NETWORK_MAP.put(NETWORK_NAME_VISA, PAYMENT_NETWORK_VISA);
        NETWORK_MAP.put(NETWORK_NAME_DISCOVER, PAYMENT_NETWORK_DISCOVER);
        NETWORK_MAP.put(NETWORK_NAME_AMEX, PAYMENT_NETWORK_AMEX);
        NETWORK_MAP.put(NETWORK_NAME_INTERAC, PAYMENT_NETWORK_INTERAC);
        NETWORK_MAP.put(NETWORK_NAME_JCB, PAYMENT_NETWORK_JCB);
    }

    public GooglePayManager() {
        // environment is static, so once a non-debug build sets production every later instance
        // also uses it.
        if (!KonyMain.DEBUG) {
            environment = WalletConstants.ENVIRONMENT_PRODUCTION;
        }

        Wallet.WalletOptions options = new Wallet.WalletOptions.Builder().setEnvironment(environment).build();
        // Uses the application context, so the client does not hold on to an activity.
        paymentsClient = Wallet.getPaymentsClient(KonyMain.getAppContext(), options);
        cardRequirementsBuilder = CardRequirements.newBuilder();
        shippingRequirementsBuilder = ShippingAddressRequirements.newBuilder();
        paymentDataRequestBuilder = PaymentDataRequest.newBuilder();
        tokenizationParamsBuilder = PaymentMethodTokenizationParameters.newBuilder();
        transactionInfoBuilder = TransactionInfo.newBuilder();
    }

    /**
     * Returns the manager Lua calls go to; during a payment the same instance is handed back, so
     * getPaymentData's pending check and onActivityResult see the callbacks set for that request.
     */
    public static GooglePayManager getInstance() {
        // With no pending payment task, each call makes a new manager with empty builders, so
        // settings from an earlier request do not carry over.
        if (pendingPaymentData == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * Reports the error code to the error callback and clears the pending request.
     *
     * @param errorCode Error code
     */
    private void reportError(int errorCode) {
        // Validators call this after getPaymentData has stored errorCallback, so validation
        // failures reach the Lua error handler when one was given.
        if (errorCallback instanceof Function) {
            try {
                // The code is boxed to an Integer; for example a missing price sends 101.
                errorCallback.executeAsync(new Object[] { errorCode });
            } catch (Exception e) {
                // A failing callback is logged with its stack trace and does not stop the cleanup
                // below.
                KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(2, LOG_TAG, Log.getStackTraceString(e));
            }
        }

        //Cancel all the pending request's callbacks
        pendingPaymentData = null;
        // Clearing both statics lets a later getInstance build a fresh manager and lets a new
        // getPaymentData pass its pending check.
        instance = null;
    }

    /**
     * Used when the user cancels the sheet: the pending state is dropped without calling either
     * Lua callback.
     */
    private void clearPendingRequest() {
        //Cancel all the pending request's callbacks
        pendingPaymentData = null;
        instance = null;
    }

    /**
     * The table reads from the PaymentData each time the Lua side looks up a field. Pending state
     * is cleared even if the callback throws, so a later getPaymentData call is not blocked.
     */
    private void onPaymentDataReceived(PaymentData paymentData) {
        try {
            if (paymentDataCallback instanceof Function) {
                // The table wraps the PaymentData rather than copying it, so each field is
                // converted when Lua reads it.
                PaymentDataTable dataTable = new PaymentDataTable(paymentData);
                paymentDataCallback.executeAsync(new Object[] { dataTable });
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(2, LOG_TAG, Log.getStackTraceString(e));
        }
        //Cancel all the pending request's callbacks
        pendingPaymentData = null;
        instance = null;
    }

    /**
     * Converts a Wallet card class to its Lua method type name; any other value gives null.
     */
    private static String getMethodTypeName(int cardFundingSource) {
        String methodName = null;

        switch (cardFundingSource) {
            case WalletConstants.CARD_CLASS_UNKNOWN:
                methodName = LUA_METHOD_UNKNOWN;
                break;

            case WalletConstants.CARD_CLASS_CREDIT:
                methodName = LUA_METHOD_CREDIT;
                break;

            case WalletConstants.CARD_CLASS_DEBIT:
                methodName = LUA_METHOD_DEBIT;
                break;

            case WalletConstants.CARD_CLASS_PREPAID:
                methodName = LUA_METHOD_PREPAID;
                break;
        }
        return methodName;
    }

    //Maps Lua-side card network and payment method constants to Wallet values, -1 if unknown
    private static int toWalletConstant(int luaConstant) {

        // -1 marks values outside the eight mapped constants, for example 8 (prepaid) or 15
        // (direct tokenization), and callers skip it.
        int walletConstant = -1;

        switch (luaConstant) {
            case LUA_CARD_NETWORK_MASTERCARD:
                walletConstant = WalletConstants.CARD_NETWORK_MASTERCARD;
                break;

            case LUA_CARD_NETWORK_VISA:
                walletConstant = WalletConstants.CARD_NETWORK_VISA;
                break;

            case LUA_CARD_NETWORK_DISCOVER:
                walletConstant = WalletConstants.CARD_NETWORK_DISCOVER;
                break;

            case LUA_CARD_NETWORK_AMEX:
                walletConstant = WalletConstants.CARD_NETWORK_AMEX;
                break;

            case LUA_CARD_NETWORK_INTERAC:
                walletConstant = WalletConstants.CARD_NETWORK_INTERAC;
                break;

            case LUA_CARD_NETWORK_JCB:
                walletConstant = WalletConstants.CARD_NETWORK_JCB;
                break;

            case LUA_PAYMENT_METHOD_TOKENIZED_CARD:
                walletConstant = WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD;
                break;

            case LUA_PAYMENT_METHOD_CARD:
                walletConstant = WalletConstants.PAYMENT_METHOD_CARD;
                break;

        }

        return walletConstant;
    }

    /**
     * Determine the device's ability to support Google Pay. Using the isReadyToPay API
     * method, the payments client is used to determine whether a Google Pay
     * payment method is available for use.
     */
    //lua function which will be exposed to lua
    public void isReadyToPay(Function async_callback, LuaTable params) {
        // While an earlier readiness check is still running, the new call returns without storing
        // its callback or sending a request, so the caller gets no answer for it.
        if (isReadyToPayTask != null && !isReadyToPayTask.isComplete()) {
            //task not finished yet
            return;
        }

        readyToPayCallback = async_callback;

        IsReadyToPayRequest.Builder builder = IsReadyToPayRequest.newBuilder();

        // With no params table, only the two default payment methods are sent and no card networks
        // are named.
        if (params != null) {
            // Passing any params table, even an empty one, also asks Wallet to require an existing
            // payment method.
            builder.setExistingPaymentMethodRequired(true);
            Object val = null;

            if ((val = params.getTable(KEY_PAYMENT_METHOD_TYPE)) instanceof LuaTable) {
                LuaTable methodTypeTable = (LuaTable) val;
                for (Object tmp : methodTypeTable.list) {
                    // Lua numbers arrive as Double; other entries are skipped, and so are numbers
                    // that toWalletConstant maps to -1.
                    if (tmp instanceof Double) {
                        int luaConstant = toWalletConstant(((Double) tmp).intValue());
                        if (luaConstant != -1)
                            builder.addAllowedPaymentMethod(luaConstant);
                    }
                }
            } else {
                // Without a paymentMethodType list, both tokenized and plain cards are allowed.
                builder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
                builder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
            }

            if ((val = params.getTable(KEY_PAYMENT_CARD_NETWORKS)) instanceof LuaTable) {
                LuaTable cardNetworkTable = (LuaTable) val;
                for (Object tmp : cardNetworkTable.list) {
                    if (tmp instanceof Double) {
                        int luaConstant = toWalletConstant(((Double) tmp).intValue());
                        if (luaConstant != -1)
                            builder.addAllowedCardNetwork(luaConstant);
                    }
                }
            } else {
                // Without a paymentCardNetworks list, four networks are allowed; Interac and JCB
                // are left out.
                builder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_MASTERCARD);
                builder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_VISA);
                builder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER);
                builder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_AMEX);
            }

        } else {
            builder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
            builder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
        }

        // The result comes back through onComplete, because this object is the task's completion
        // listener.
        isReadyToPayTask = paymentsClient.isReadyToPay(builder.build());

        isReadyToPayTask.addOnCompleteListener(this);
    }

    /**
     * Interface to the API.
     */
    //lua function which will be exposed to lua
    public void getPaymentData(Object paymentParams, Object async_callback, Object async_error) {

        // Only one payment sheet at a time: a second request made while the first task is still
        // running is logged and dropped, and its callbacks are not stored.
        if (pendingPaymentData != null && !pendingPaymentData.isComplete()) {
            KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(0, LOG_TAG,
                    "New getPaymentData() cannot be processed, previous getPaymentData() task is not yet completed ");
            return;
        }

        if (async_callback instanceof Function) {
            paymentDataCallback = (Function) async_callback;
        } else {
            // A success callback is required; anything else raises a Lua error with code 101
            // before any state is changed.
            throw new LuaError(101, "Error", "Invalid type of arguments to getPaymentData()");
        }

        if (async_error instanceof Function) {
            errorCallback = (Function) async_error;
        }

        // A params value that is not a table leaves the callbacks stored but starts no request and
        // reports nothing.
        if (paymentParams instanceof LuaTable) {
            PaymentDataRequest pdr = buildPaymentDataRequest((LuaTable) paymentParams);
            // buildPaymentDataRequest returns null after a validation failure, which has already
            // been reported, so nothing is started then.
            if (pdr instanceof PaymentDataRequest) {
                // Registering before the task starts makes sure this instance is listening when
                // the sheet's result arrives in onActivityResult.
                ActivityListenerRegistry.registerListener(this);
                pendingPaymentData = this.paymentsClient.loadPaymentData(pdr);
                // AutoResolveHelper shows the payment sheet from the current activity and delivers
                // the outcome to onActivityResult under REQUEST_CODE_PAYMENT_DATA.
                AutoResolveHelper.resolveTask(pendingPaymentData, KonyMain.getActContext(), REQUEST_CODE_PAYMENT_DATA);
            }
        }
    }

    /**
     * Set up a  request for Google Pay.
     */
    private PaymentDataRequest buildPaymentDataRequest(LuaTable paymentParams) {

        // getPaymentData only passes a table it has checked, so this branch is the normal path.
        if (paymentParams != null) {

            Object val = null;
            LuaTable table = null;

            //Parse merchant info configuration
            if ((val = paymentParams.getTable(KEY_MERCHANT_INFO)) instanceof LuaTable) {
                table = (LuaTable) val;
            }

            // Merchant info is checked first; if it fails, its error is the one reported and the
            // payment summary is not read.
            if (!applyTokenizationParameters(table)) {
                return null;
            }

            table = null;
            if ((val = paymentParams.getTable(KEY_PAYMENT_SUMMARY)) instanceof LuaTable) {
                table = (LuaTable) val;
            }

            // A missing price (101) or currency (102) ends the build here and returns null.
            if (!applyTransactionInfo(table)) {
                return null;
            }

            table = null;
            if ((val = paymentParams.getTable(KEY_PAYMENT_CARDS_INFO)) instanceof LuaTable) {
                table = (LuaTable) val;
            }

            // Card requirements, shipping and billing are never rejected; missing or bad entries
            // fall back to defaults.
            applyCardRequirements(table);

            table = null;
            if ((val = paymentParams.getTable(KEY_SHIPPING_ADDRESS_INFO)) instanceof LuaTable) {
                table = (LuaTable) val;
            }

            // Shipping must run before billing: shipping sets the email and phone flags outright,
            // and billing can only turn them on, so either table asking for email makes it
            // required.
            applyShippingAddressRequirements(table);

            table = null;
            if ((val = paymentParams.getTable(KEY_BILLING_ADDRESS_INFO)) instanceof LuaTable) {
                table = (LuaTable) val;
            }

            applyBillingAddressRequirements(table);

            // All parts are attached only after both validations pass, so a rejected request never
            // reaches loadPaymentData.
            paymentDataRequestBuilder.setTransactionInfo(transactionInfoBuilder.build());
            paymentDataRequestBuilder.setCardRequirements(cardRequirementsBuilder.build());
            paymentDataRequestBuilder.setShippingAddressRequirements(shippingRequirementsBuilder.build());
            paymentDataRequestBuilder.setPaymentMethodTokenizationParameters(tokenizationParamsBuilder.build());
        }
        return paymentDataRequestBuilder.build();
    }

    /**
     * Reads currency and price from paymentSummary, with priceDetails nested inside it, sets the
     * price status, then checks that price and currency were both given.
     */
    private boolean applyTransactionInfo(LuaTable table) {
        //mandatory parameter
        boolean isCurrencyCodeFound = false;
        //mandatory parameter
        boolean isPriceFound = false;
        //mandatory parameter
        int priceStatus = WalletConstants.TOTAL_PRICE_STATUS_FINAL;

        if (table instanceof LuaTable) {
            Object val = null;
            // Only a string counts; a number or missing currency code ends in error 102.
            if ((val = table.getTable(KEY_CURRENCY_CODE)) instanceof String) {
                isCurrencyCodeFound = true;
                transactionInfoBuilder.setCurrencyCode((String) val);
            }

            if ((val = table.getTable(KEY_PRICE_DETAILS)) instanceof LuaTable) {
                table = (LuaTable) val;
                val = table.getTable(KEY_PRICE);
                // The Lua number is sent as Java prints a double: 12.5 becomes "12.5", 10 becomes
                // "10.0", and values from ten million upward print in exponent form such as
                // "1.0E7".
                if (val instanceof Double) {
                    isPriceFound = true;
                    transactionInfoBuilder.setTotalPrice(val.toString());
                }
                val = table.getTable(KEY_PRICE_STATUS);
                // Any status other than LUA_PRICE_STATUS_NOT_CURRENTLY_KNOWN or
                // LUA_PRICE_STATUS_ESTIMATED, including a missing or non-numeric one, leaves the
                // price final.
                int status = val instanceof Double ? ((Double) val).intValue() : -1;

                if (status == LUA_PRICE_STATUS_NOT_CURRENTLY_KNOWN) {
                    priceStatus = WalletConstants.TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN;
                } else if (status == LUA_PRICE_STATUS_ESTIMATED) {
                    priceStatus = WalletConstants.TOTAL_PRICE_STATUS_ESTIMATED;
                }
            }
        }

        // The status is set even when validation then fails.
        transactionInfoBuilder.setTotalPriceStatus(priceStatus);

        // A missing price passes only when the status is not currently known; for example price
        // status 13 with no price is accepted, while status 11 with no price gives error 101.
        if (!(priceStatus == WalletConstants.TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN || isPriceFound)) {
            reportError(ERROR_CODE_PRICE); //Missing price details
            return false;
        }

        // Checked after the price, so when both are missing the caller sees 101, not 102.
        if (!isCurrencyCodeFound) {
            reportError(ERROR_CODE_CURRENCY); //Missing currency code
            return false;
        }

        return true;
    }

    //lua keys for merchantInfo
    private boolean applyTokenizationParameters(LuaTable table) {

        //Params which are mandatory for us, validating its existence
        boolean isMerchantNameFound = false;
        // These flags record which keys were present; which of them are needed depends on the
        // tokenization type chosen below.
        boolean isMerchantIDFound = false;
        boolean isPublicKeyFound = false;
        //By default payment gateway tokenization
        int paymentMethodTokenizationType = WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY;

        Object val = null;

        //Parse merchant info configuration
        if (table instanceof LuaTable) {
            //Get tokenization type
            val = table.getTable(KEY_TOKENIZATION_TYPE);

            // Only the value 15 selects direct tokenization; any other number, or none, keeps
            // payment gateway tokenization.
            if (val instanceof Double) {
                int luaConstant = ((Double) val).intValue();
                if (luaConstant == LUA_TOKENIZATION_TYPE_DIRECT)
                    paymentMethodTokenizationType = WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT;
            }

            // The public key is added whenever it is a string, even under gateway tokenization,
            // where it is not checked.
            val = table.getTable(KEY_PUBLIC_KEY);
            if (val instanceof String) {
                isPublicKeyFound = true;
                tokenizationParamsBuilder.addParameter(KEY_PUBLIC_KEY, (String) val);
            }            

            // Added under the gateway parameter name; merchantID goes under gatewayMerchantId just
            // below.
            if ((val = table.getTable(KEY_MERCHANT_NAME)) instanceof String) {
                isMerchantNameFound = true;
                tokenizationParamsBuilder.addParameter(KEY_GATEWAY, (String) val);
            }
            if ((val = table.getTable(KEY_MERCHANT_ID)) instanceof String) {
                isMerchantIDFound = true;
                tokenizationParamsBuilder.addParameter(KEY_GATEWAY_MERCHANT_ID, (String) val);
            }

            // Every string-to-string pair in additionalParameters is added as an extra
            // tokenization parameter; pairs whose key or value is not a string are skipped.
            Object extraParamsVal = table.getTable(KEY_ADDITIONAL_PARAMETERS);
            if (extraParamsVal instanceof LuaTable) {
                LuaTable extraParams = (LuaTable) extraParamsVal;
                Enumeration enumeration = extraParams.map.keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    if (key instanceof String) {
                        String paramName = (String) key;
                        Object paramValue = extraParams.map.get(paramName);
                        if (paramValue instanceof String) {
                            tokenizationParamsBuilder.addParameter(paramName, (String) paramValue);
                        }
                    }
                }
            }
        }

        // Set before validation, so the builder holds the type even when the check below fails.
        tokenizationParamsBuilder.setPaymentMethodTokenizationType(paymentMethodTokenizationType);

        // Gateway tokenization needs both merchant fields; the merchant ID is checked first, so
        // with both missing the error is 104.
        if (paymentMethodTokenizationType == WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY) {
            if (!isMerchantIDFound) {
                reportError(ERROR_CODE_GATEWAY_MERCHANT_ID); //Missing gateway merchant id
                return false;
            } else if (!isMerchantNameFound) {
                reportError(ERROR_CODE_GATEWAY_NAME); //Missing gateway name
                return false;
            }

        } else if (paymentMethodTokenizationType == WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT) {
            // Direct tokenization needs only the public key (error 107); the merchant fields are
            // not required then.
            if (!isPublicKeyFound) {
                reportError(ERROR_CODE_PUBLIC_KEY); //Missing public key
                return false;
            }
        }
        //default return
        return true;
    }

    /**
     * Billing name and postal address default to required and email and phone to not required; the
     * Lua table can switch each flag with a Boolean.
     */
    private void applyBillingAddressRequirements(LuaTable table) {

        boolean isBillingNameRequired = true, isBillingAddressRequired = true;
        boolean isPhoneNumberRequired = false, isEmailRequired = false;

        if (table != null) {
            Object val = null;

            // Only a Boolean result from the CommonUtil call changes the flag; anything else keeps
            // the default.
            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_NAME))) instanceof Boolean) {
                isBillingNameRequired = ((Boolean) val).booleanValue();
            }

            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_POSTAL_ADDRESS))) instanceof Boolean) {
                isBillingAddressRequired = ((Boolean) val).booleanValue();
            }

            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_EMAIL))) instanceof Boolean) {
                isEmailRequired = ((Boolean) val).booleanValue();
            }

            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_PHONE_NUMBER))) instanceof Boolean) {
                isPhoneNumberRequired = ((Boolean) val).booleanValue();
            }

            //billing address - format
            int billingAddressFormatParam = WalletConstants.BILLING_ADDRESS_FORMAT_MIN;
            // The format number is passed through as given unless it equals
            // LUA_BILLING_ADDRESS_FORMAT_FULL, which selects the full format. A missing value keeps
            // the minimal format.
            if ((val = table.getTable(KEY_BILLING_ADDRESS_FORMAT)) instanceof Double) {
                // For example 10.0 selects the full format, while 0.0 is passed on as 0.
                billingAddressFormatParam = ((Double) val).intValue();
                if (billingAddressFormatParam == LUA_BILLING_ADDRESS_FORMAT_FULL)
                    billingAddressFormatParam = WalletConstants.BILLING_ADDRESS_FORMAT_FULL;
            }
            // The format is set only when a billingAddressInfo table was given; otherwise the
            // builder keeps its own default.
            cardRequirementsBuilder.setBillingAddressFormat(billingAddressFormatParam);
        }

        //Not required only if both name and postal address are set to false
        if (!(isBillingNameRequired || isBillingAddressRequired)) {
            // The billing address is dropped only when both name and postal address are turned
            // off, for example {name=false, postalAddress=false}; one true flag keeps it required.
            cardRequirementsBuilder.setBillingAddressRequired(false);
        } else {
            //If any of address fields are requested then we will set it as required
            cardRequirementsBuilder.setBillingAddressRequired(true);
        }        

        // These only ever turn the flag on, so a false here cannot undo what applyShipping set.
        if (isEmailRequired)
            paymentDataRequestBuilder.setEmailRequired(true);
        if (isPhoneNumberRequired)
            paymentDataRequestBuilder.setPhoneNumberRequired(true);
    }

    /**
     * Same defaults as billing: shipping is required unless both name and postal address are
     * turned off.
     */
    private void applyShippingAddressRequirements(LuaTable table) {

        boolean isShippingNameRequired = true, isShippingAddressRequired = true;
        boolean isPhoneNumberRequired = false, isEmailRequired = false;

        if (table != null) {
            Object val = null;

            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_NAME))) instanceof Boolean) {
                isShippingNameRequired = ((Boolean) val).booleanValue();
            }

            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_POSTAL_ADDRESS))) instanceof Boolean) {
                isShippingAddressRequired = ((Boolean) val).booleanValue();
            }

            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_EMAIL))) instanceof Boolean) {
                isEmailRequired = ((Boolean) val).booleanValue();
            }

            if ((val = CommonUtil.ѡѡѡѡѡ0461ѡѡ(table.getTable(KEY_PHONE_NUMBER))) instanceof Boolean) {
                isPhoneNumberRequired = ((Boolean) val).booleanValue();
            }

            // Only string entries are added as allowed countries; with no list the builder adds
            // none.
            if ((val = table.getTable(KEY_ALLOWED_SHIPPING_COUNTRY_CODES)) instanceof LuaTable) {
                LuaTable countryCodes = (LuaTable) val;
                for (Object tmp : countryCodes.list) {
                    if (tmp instanceof String) {
                        shippingRequirementsBuilder.addAllowedCountryCode((String) tmp);
                    }
                }
            }
        }

        //Not required only if both name and postal address are set to false
        if (!(isShippingNameRequired || isShippingAddressRequired)) {
            paymentDataRequestBuilder.setShippingAddressRequired(false);
        } else {
            //If any of address fields are requested then we will set it as required
            paymentDataRequestBuilder.setShippingAddressRequired(true);
        }

        // Set unconditionally, so with no shippingAddressInfo table email and phone start as not
        // required before billing runs.
        paymentDataRequestBuilder.setEmailRequired(isEmailRequired);
        paymentDataRequestBuilder.setPhoneNumberRequired(isPhoneNumberRequired);
    }

    /**
     * Fills allowed card networks and payment methods from paymentCardsInfo, with defaults for
     * whichever list yields no valid entry.
     */
    private void applyCardRequirements(LuaTable table) {
        boolean isCardNetworkFound = false, isPaymentMethodConfigFound = false;

        if (table != null) {
            Object val = null;

            // For example {1, 3, 99} allows VISA and AMEX; 99 maps to -1 and is skipped.
            if ((val = table.getTable(KEY_PAYMENT_CARD_NETWORKS)) instanceof LuaTable) {
                //payment card networks parsing
                LuaTable cardNetworkTable = (LuaTable) val;
                int luaConstant = -1;
                for (Object tmp : cardNetworkTable.list) {
                    if (tmp instanceof Double) {
                        luaConstant = ((Double) tmp).intValue();
                        luaConstant = toWalletConstant(luaConstant);
                        if (luaConstant != -1) {
                            isCardNetworkFound = true;
                            cardRequirementsBuilder.addAllowedCardNetwork(luaConstant);
                        }
                    }
                }
            }
            // Entries pass through the same switch as networks.
            if ((val = table.getTable(KEY_PAYMENT_METHOD_TYPE)) instanceof LuaTable) {
                //payment method type parsing
                LuaTable methodTypeTable = (LuaTable) val;
                int luaConstant = -1;
                for (Object tmp : methodTypeTable.list) {
                    if (tmp instanceof Double) {
                        luaConstant = ((Double) tmp).intValue();
                        // LUA_PREPAID_CARDS only turns on prepaid cards and does not count as a
                        // payment method, so a list holding just 8 still gets the default methods.
                        if (luaConstant == LUA_PREPAID_CARDS) { //Bank prepaid cards
                            //code for prepaid card
                            cardRequirementsBuilder.setAllowPrepaidCards(true);
                            continue;
                        }
                        luaConstant = toWalletConstant(luaConstant);
                        if (luaConstant != -1) {
                            isPaymentMethodConfigFound = true;
                            paymentDataRequestBuilder.addAllowedPaymentMethod(luaConstant);
                        }
                    }
                }
            }
        }

        //default values
        if (!isCardNetworkFound) {
            //we will add default methods
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_MASTERCARD);
            // Used when the list is missing, empty or holds no mappable number; Interac and JCB
            // are not part of this default.
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_VISA);
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_AMEX);
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER);
        }

        // Both card and tokenized card are allowed when no method was mapped.
        if (!isPaymentMethodConfigFound) {
            //we will add default methods
            paymentDataRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
            paymentDataRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
        }
    }

    /**
     * Called when the isReadyToPay task completes.
     */
    public void onComplete(@NonNull Task task) {

        // Reports the readiness result for the task started in isReadyToPay.
        try {
            // getResult throws ApiException when the task failed, which is handled below.
            Boolean result = (Boolean) task.getResult(ApiException.class);
            if (readyToPayCallback instanceof Function) {
                readyToPayCallback.executeAsync(new Object[] { result });
            }
        } catch (ApiException e) {
            KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(2, LOG_TAG, Log.getStackTraceString(e));
            if (readyToPayCallback instanceof Function) {
                // A failed API call is still answered, with false, so the Lua caller gets a reply.
                readyToPayCallback.executeAsync(new Object[] { Boolean.FALSE });
            }
        } catch (Throwable e) {
            // Any other failure, including one thrown by the callback itself, is only logged.
            KonyApplication.getKonyLoggerInstance().ь044C044C044C044Cь044Cь(2, LOG_TAG, Log.getStackTraceString(e));
        }
        // Cleared after every completion, so a late second completion finds no callback to call.
        readyToPayCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PAYMENT_DATA:
                // The listener registered in getPaymentData is removed for this request code
                // before the result is examined.
                ActivityListenerRegistry.unregisterListener(this);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Success hands the data to Lua and clears the pending state.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        onPaymentDataReceived(paymentData);
                        break;
                    //Cancelled by the user
                    case Activity.RESULT_CANCELED:
                        // Cancelling calls neither callback.
                        clearPendingRequest();
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        // The Wallet status code goes to errorCallback as is, so it can differ
                        // from the 101–107 validation codes.
                        reportError(status.getStatusCode());
                        break;
                }
                break;
        }
    }

    /**
     * Lua table view of the received payment data
     */
    public class PaymentDataTable extends JSTable {

        /**
         * The PaymentData this view reads from on each lookup.
         */
        private PaymentData paymentData = null;

        public PaymentDataTable(PaymentData pd) {
            this.paymentData = pd;
        }

        /**
         * Builds the value for one of five known keys each time it is asked; any other key gives
         * null.
         */
        public Object getTable(Object fieldname) {

            Object retVal = null;
            // Interning lets the == checks below match the key constants; a field name that is not
            // a String makes the cast throw ClassCastException.
            String key = ((String) fieldname).intern();

            if (key == KEY_TRANSACTION_ID) {
                retVal = paymentData.getGoogleTransactionId();

            } else if (key == KEY_PAYMENT_TOKEN) {

                // The token is read only when the PaymentData carries a tokenization result;
                // otherwise the field is null.
                PaymentMethodToken pmt = this.paymentData.getPaymentMethodToken();
                if (pmt != null)
                    retVal = pmt.getToken();

            } else if (key == KEY_SELECTED_CARD_INFO) {

                LuaTable table = null;
                CardInfo cardInfo = paymentData.getCardInfo();
                if (cardInfo != null) {

                    table = new LuaTable();

                    // The network is looked up in NETWORK_MAP and the card class is turned into a
                    // method type name.
                    table.setTable(KEY_CARD_NETWORK, getNetworkMap().get(cardInfo.getCardNetwork()));
                    table.setTable(KEY_CARD_PAYMENT_METHOD, getCardClassName(cardInfo.getCardClass()));
                }
                retVal = table;

            } else if (key == KEY_SHIPPING_ADDRESS_INFO) {

                LuaTable table = null;
                UserAddress shippingAddress = paymentData.getShippingAddress();
                if (shippingAddress != null) {
                    table = new LuaTable();
                    table.setTable(KEY_NAME, shippingAddress.getName());
                    table.setTable(KEY_PHONE_NUMBER, shippingAddress.getPhoneNumber());
                    table.setTable(KEY_EMAIL, shippingAddress.getEmailAddress());
                    table.setTable(KEY_POSTAL_CODE, shippingAddress.getPostalCode());
                    table.setTable(KEY_COUNTRY, shippingAddress.getCountryCode());
                    table.setTable(KEY_ADMINISTRATIVE_AREA, shippingAddress.getAdministrativeArea());
                    table.setTable(KEY_LOCALITY, shippingAddress.getLocality());

                    // The five address lines are joined with single spaces and trimmed, so "1 Main
                    // St" followed by four empty lines becomes "1 Main St"; empty lines in the
                    // middle still leave extra spaces.
                    table.setTable(
                            KEY_AREA,
                            (shippingAddress.getAddress1() + " " + shippingAddress.getAddress2() + " "
                                    + shippingAddress.getAddress3() + " " + shippingAddress.getAddress4() + " " + shippingAddress
                                    .getAddress5()).trim());

                    //These fields are additional responses we get
                    table.setTable(KEY_SORTING_CODE, shippingAddress.getSortingCode());
                    table.setTable(KEY_COMPANY_NAME, shippingAddress.getCompanyName());
                    table.setTable(KEY_IS_POST_BOX, shippingAddress.isPostBox());
                }
                retVal = table;

            } else if (key == KEY_BILLING_ADDRESS_INFO) {

                LuaTable table = null;
                // Unlike the shipping branch, the card info is read here without a null check.
                UserAddress billingAddress = paymentData.getCardInfo().getBillingAddress();
                if (billingAddress != null) {
                    table = new LuaTable();
                    table.setTable(KEY_NAME, billingAddress.getName());
                    table.setTable(KEY_PHONE_NUMBER,billingAddress.getPhoneNumber());
                    table.setTable(KEY_EMAIL,billingAddress.getEmailAddress());
                    table.setTable(KEY_POSTAL_CODE,billingAddress.getPostalCode());
                    table.setTable(KEY_COUNTRY,billingAddress.getCountryCode());
                    table.setTable(KEY_ADMINISTRATIVE_AREA,billingAddress.getAdministrativeArea());
                    table.setTable(KEY_LOCALITY,billingAddress.getLocality());

                    table.setTable(KEY_AREA,
                            (billingAddress.getAddress1() + " " + billingAddress.getAddress2() + " "
                                    + billingAddress.getAddress3() + " " + billingAddress.getAddress4() + " " + billingAddress
                                    .getAddress5()).trim());

                    //These fields are additional responses we get
                    table.setTable(KEY_SORTING_CODE, billingAddress.getSortingCode());
                    table.setTable(KEY_COMPANY_NAME, billingAddress.getCompanyName());
                    table.setTable(KEY_IS_POST_BOX, billingAddress.isPostBox());
                }
                retVal = table;
            }

            // A new LuaTable is built on every lookup, so changes the Lua side makes to a returned
            // table are not seen by later lookups.
            return retVal;
        }
    }

    /**
     * Returns the shared map itself rather than a copy.
     */
    public static Hashtable getNetworkMap() {
        return NETWORK_MAP;
    }

    /**
     * Public form of getMethodTypeName, returning null for a card class it does not know.
     */
    public static String getCardClassName(int cardType) {
        return getMethodTypeName(cardType);
    }
}
