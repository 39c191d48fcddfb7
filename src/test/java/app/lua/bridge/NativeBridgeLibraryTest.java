/*
 * Calls NativeBridgeLibrary.execute with the keyed method names and argument arrays a script
 * passes. It then runs the main looper, so that PaymentsClient's posted outcome reaches the
 * callbacks. Each test starts from a fresh activity and a reset PaymentsClient, whose static state
 * would otherwise carry over between tests. The success and error callbacks record their first
 * argument, so assertions check which callback fired, how often and with what code. Other tests
 * read the request objects PaymentsClient records, because only there does the library's
 * translation of script tables show.
 */
package app.lua.bridge;

import static app.lua.bridge.ScriptHost.PAYMENT;
import static app.lua.bridge.ScriptHost.READY_TO_PAY;
import static app.lua.bridge.ScriptHost.list;
import static app.lua.bridge.ScriptHost.paymentParams;
import static app.lua.bridge.ScriptHost.runMainLooper;
import static app.lua.bridge.ScriptHost.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.WalletConstants;
import com.konylabs.android.KonyMain;
import com.konylabs.vm.Function;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** One test a job, run as a script runs it through the runtime, then the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeLibraryTest {

    private final NativeBridgeLibrary library = new NativeBridgeLibrary();
    /**
     * Holds the first argument of each success callback, in call order; for payments these are
     * result tables.
     */
    private final List<Object> successes = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();
    private final Function onSuccess = args -> successes.add(args[0]);
    private final Function onError = args -> errors.add(args[0]);
    /**
     * Kept so that a test can tear the activity down and check what happens with no current
     * activity.
     */
    private ActivityController<KonyMain> activity;

    @Before
    public void setUp() {
        // Runs before the activity starts, so no static answer, recorded request or pending sheet
        // survives from an earlier test.
        ScriptHost.resetPayments();
        activity = ScriptHost.startActivity();
    }

    /**
     * Runs one payment end to end and returns the request PaymentsClient recorded. The request is
     * read before the looper runs because loadPaymentData records it during execute. If this call
     * sent no request, the value is whatever was recorded last.
     */
    private PaymentDataRequest pay(LuaTable params) {
        library.execute(PAYMENT, new Object[] {params, onSuccess, onError});
        PaymentDataRequest request = PaymentsClient.lastPaymentDataRequest;
        runMainLooper();
        return request;
    }

    @Test
    public void readyToPayAnswersTheCallback() {
        List<Object> answers = new ArrayList<>();
        Function callback = args -> answers.add(args[0]);
        // Nothing is set yet, so the answer is false; each answer arrives only once the looper
        // runs.
        library.execute(READY_TO_PAY, new Object[] {callback});
        runMainLooper();
        PaymentsClient.setReadyToPay(true);
        library.execute(READY_TO_PAY, new Object[] {callback});
        runMainLooper();
        PaymentsClient.setNextFailure(new Status(8)); // a failed check answers false
        library.execute(READY_TO_PAY, new Object[] {callback});
        runMainLooper();
        // Readiness is still true on the third call, so the final false shows that a failed check
        // overrides readiness instead of being reported as an error.
        assertEquals(Arrays.asList(false, true, false), answers);
    }

    @Test
    public void paymentSheetOutcomesReachTheirCallbacks() {
        // Only the next sheet returns this data, because PaymentsClient clears it after use, so
        // the second pay below is cancelled.
        PaymentsClient.setNextPaymentData(new PaymentData());
        pay(paymentParams());
        assertEquals(1, successes.size());
        // On success the script receives a GooglePayManager.PaymentDataTable, not the raw
        // PaymentData.
        assertTrue(successes.get(0) instanceof GooglePayManager.PaymentDataTable);

        pay(paymentParams()); // cancelled: no callback, and the next call is not blocked
        PaymentsClient.setNextFailure(new Status(8));
        pay(paymentParams());
        assertEquals(1, successes.size());
        // The failed sheet calls only onError, passing the code 8 from its Status.
        assertEquals(Arrays.asList(8), errors);
    }

    @Test
    public void paymentResultTableReadsThePaymentData() {
        PaymentData paymentData = new PaymentData();
        paymentData.googleTransactionId = "txn-1";
        paymentData.paymentMethodToken = new PaymentMethodToken();
        paymentData.paymentMethodToken.token = "token-1";
        paymentData.cardInfo = new CardInfo();
        paymentData.cardInfo.cardNetwork = "VISA";
        paymentData.cardInfo.cardClass = WalletConstants.CARD_CLASS_DEBIT;
        paymentData.cardInfo.billingAddress = address("Bill", "10115");
        // Set only on billing, so the two different isPostBox values show that each address table
        // reads its own UserAddress.
        paymentData.cardInfo.billingAddress.postBox = true;
        paymentData.shippingAddress = address("Ship", "20095");
        PaymentsClient.setNextPaymentData(paymentData);
        pay(paymentParams());

        LuaTable table = (LuaTable) successes.get(0);
        assertEquals("txn-1", table.getTable("transactionID"));
        assertEquals("token-1", table.getTable("paymentToken"));
        LuaTable card = (LuaTable) table.getTable("selectedCardInfo");
        // Network and card class come back as prefixed strings: VISA becomes
        // KONY_PAYMENT_NETWORK_VISA, and CARD_CLASS_DEBIT becomes KONY_METHODTYPE_DEBIT.
        assertEquals("KONY_PAYMENT_NETWORK_VISA", card.getTable("cardNetwork"));
        assertEquals("KONY_METHODTYPE_DEBIT", card.getTable("cardPaymentMethod"));
        LuaTable shipping = (LuaTable) table.getTable("shippingAddressInfo");
        assertEquals("Ship", shipping.getTable("name"));
        assertEquals("20095", shipping.getTable("postalCode"));
        assertEquals("DE", shipping.getTable("country"));
        // area joins address1 to address5 with spaces, and the three empty parts add no extra
        // spaces, giving "Main St 1 Floor 2".
        assertEquals("Main St 1 Floor 2", shipping.getTable("area"));
        assertEquals(false, shipping.getTable("isPostBox"));
        LuaTable billing = (LuaTable) table.getTable("billingAddressInfo");
        assertEquals("Bill", billing.getTable("name"));
        assertEquals("10115", billing.getTable("postalCode"));
        assertEquals(true, billing.getTable("isPostBox"));
        // A key the result table does not map reads as null instead of raising an error.
        assertNull(table.getTable("unknownField"));
    }

    private static UserAddress address(String name, String postalCode) {
        UserAddress address = new UserAddress();
        address.name = name;
        address.postalCode = postalCode;
        address.countryCode = "DE";
        address.address1 = "Main St 1";
        address.address2 = "Floor 2";
        // Empty rather than null, so the area assertion covers blank parts.
        address.address3 = address.address4 = address.address5 = "";
        return address;
    }

    @Test
    public void nameSpaceIsTheKeyedName() {
        // Compares against a fresh keyed build of the same chars, so the test holds whatever text
        // those chars make.
        assertEquals(StringDecoder.decodeTriple("", (char)(MaskProvider.value() ^ 0x8ddd9714), (char)(MaskProvider.value() ^ 0x8ddd97c5), (char)(MaskHolder.value() ^ 0x4ef71d94)),
                library.getNameSpace());
    }

    // The rules the jobs rest on: argument errors, request checks and request contents.

    private void assertLuaError(int code, String methodName, Object... args) {
        // Passes only when execute throws a LuaError with this code. fail() throws AssertionError,
        // which the catch does not take, so a normal return fails the test.
        try {
            library.execute(methodName, args);
            fail("no LuaError");
        } catch (LuaError e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void badArgumentsRaiseLuaErrors() {
        // No arguments gives 100 and a non-function callback gives 101. PAYMENT with only its
        // params also gives 100, and 0x65 is 101 again.
        assertLuaError(100, READY_TO_PAY);
        assertLuaError(101, READY_TO_PAY, "not a function");
        assertLuaError(100, PAYMENT, paymentParams());
        assertLuaError(0x65, PAYMENT, paymentParams(), "not a function");
        // None of the bad calls reaches loadPaymentData.
        assertNull(PaymentsClient.lastPaymentDataRequest);
    }

    @Test
    public void withoutAnActivityNoSheetOpens() {
        // Drives the activity to destroyed, so there is no activity for the sheet.
        activity.pause().stop().destroy();
        pay(paymentParams());
        assertNull(PaymentsClient.lastPaymentDataRequest);
        // The payment is dropped silently: no request is sent and neither callback runs.
        assertTrue(successes.isEmpty() && errors.isEmpty());
    }

    @Test
    public void aSecondPaymentWhileASheetIsPendingIsDropped() {
        List<Object> secondCalls = new ArrayList<>();
        Function second = args -> secondCalls.add(args[0]);
        PaymentsClient.setNextPaymentData(new PaymentData());
        // Both calls run before the looper, so the first sheet is still pending when the second
        // call arrives.
        library.execute(PAYMENT, new Object[] {paymentParams(), onSuccess, onError});
        library.execute(PAYMENT, new Object[] {paymentParams(), second, second});
        runMainLooper();
        assertEquals(1, successes.size());
        // The second call's callbacks never run, and the single PaymentData produces exactly one
        // success.
        assertTrue(secondCalls.isEmpty());
    }

    @Test
    public void requestChecksReportInOrder() {
        LuaTable merchant = table("merchantName", "gateway", "merchantID", "id");
        LuaTable summary = table("currencyCode", "USD", "priceDetails", table("price", 1.0));
        // Each call fails one check and reports one code to onError. Empty merchantInfo gives 104
        // and merchantID alone gives 103. A tokenizationType of 15.0 gives 107 even with no
        // merchant name or ID, so that check comes first. An empty summary gives 101, and a price
        // without currencyCode gives 102.
        pay(table("merchantInfo", table(), "paymentSummary", table()));
        pay(table("merchantInfo", table("merchantID", "id"), "paymentSummary", summary));
        pay(table("merchantInfo", table("tokenizationType", 15.0), "paymentSummary", summary));
        pay(table("merchantInfo", merchant, "paymentSummary", table()));
        pay(table("merchantInfo", merchant, "paymentSummary", table("priceDetails", table("price", 1.0))));
        assertEquals(Arrays.asList(104, 103, 107, 101, 102), errors);
        // No call that fails a check sends a request.
        assertNull(PaymentsClient.lastPaymentDataRequest);

        // A priceStatus of 13.0 with no price passes every check.
        PaymentDataRequest request = pay(table("merchantInfo", merchant,
                "paymentSummary", table("currencyCode", "USD", "priceDetails", table("priceStatus", 13.0))));
        // errors stays at 5, and the status reaches the request as
        // TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN.
        assertEquals(5, errors.size());
        assertEquals(WalletConstants.TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN, request.transactionInfo.totalPriceStatus);
    }

    @Test
    public void paymentRequestHoldsWhatTheParamsAsk() {
        LuaTable params = paymentParams();
        ((LuaTable) params.getTable("merchantInfo")).setTable("additionalParameters", table("protocolVersion", "ECv2"));
        // Single inputs fan out: network 99.0 becomes networks 4, 5, 1 and 2, and method type 8.0
        // becomes methods 1 and 2 with prepaid cards allowed.
        params.setTable("paymentCardsInfo", table("paymentCardNetworks", list(99.0), "paymentMethodType", list(8.0)));
        // With name and postalAddress both false, no shipping address is asked for, but email and
        // phone still are.
        params.setTable("shippingAddressInfo", table("name", false, "postalAddress", false, "email", true, "phoneNumber", true));
        // Billing keeps its address because postalAddress is not false here, and format 10.0
        // becomes BILLING_ADDRESS_FORMAT_FULL.
        params.setTable("billingAddressInfo", table("name", false, "billingAddressFormat", 10.0));
        PaymentDataRequest request = pay(params);

        assertEquals(Arrays.asList(4, 5, 1, 2), request.cardRequirements.allowedCardNetworks);
        assertEquals(Arrays.asList(1, 2), request.allowedPaymentMethods);
        assertTrue(request.cardRequirements.allowPrepaidCards);
        assertFalse(request.shippingAddressRequired);
        assertTrue(request.emailRequired && request.phoneNumberRequired); // billing keeps shipping's asks
        assertTrue(request.cardRequirements.billingAddressRequired);
        assertEquals(WalletConstants.BILLING_ADDRESS_FORMAT_FULL, request.cardRequirements.billingAddressFormat);
        // Entries of additionalParameters are copied by key into the tokenization parameters.
        assertEquals("ECv2", request.paymentMethodTokenizationParameters.parameters.get("protocolVersion"));

        // params is reused, so merchant and summary are unchanged. name false alone still asks for
        // a shipping address, while postalAddress false turns the billing address off.
        params.setTable("shippingAddressInfo", table("name", false));
        params.setTable("billingAddressInfo", table("name", false, "postalAddress", false));
        request = pay(params);
        assertTrue(request.shippingAddressRequired);
        assertFalse(request.cardRequirements.billingAddressRequired);
    }

    @Test
    public void readyToPayParamsShapeTheRequest() {
        // For READY_TO_PAY the callback comes first and the optional params second. No looper run
        // is needed, since the request is recorded during execute.
        library.execute(READY_TO_PAY, new Object[] {onSuccess,
                table("paymentMethodType", list(6.0, 8.0), "paymentCardNetworks", list(1.0, 4.0, 5.0, 99.0))});
        IsReadyToPayRequest request = PaymentsClient.lastIsReadyToPayRequest;
        assertTrue(request.existingPaymentMethodRequired);
        // Of method types 6.0 and 8.0 only TOKENIZED_CARD is allowed, and the four network inputs
        // yield three networks.
        assertEquals(Arrays.asList(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD), request.allowedPaymentMethods);
        assertEquals(Arrays.asList(WalletConstants.CARD_NETWORK_VISA, WalletConstants.CARD_NETWORK_INTERAC,
                WalletConstants.CARD_NETWORK_JCB), request.allowedCardNetworks);
    }

    @Test
    public void releaseBuildUsesProductionEnvironment() {
        // environment is static, so the value set here holds for any GooglePayManager created
        // later in the run.
        GooglePayManager.environment = WalletConstants.ENVIRONMENT_TEST;
        KonyMain.DEBUG = true;
        try {
            // With DEBUG on, the client takes the configured environment.
            assertEquals(WalletConstants.ENVIRONMENT_TEST, new GooglePayManager().paymentsClient.getApiOptions().environment);
        } finally {
            // Restored in finally, so a failed assertion cannot leave DEBUG on for later tests.
            KonyMain.DEBUG = false;
        }
        // With DEBUG off, the client uses PRODUCTION even though environment still holds TEST.
        assertEquals(WalletConstants.ENVIRONMENT_PRODUCTION, new GooglePayManager().paymentsClient.getApiOptions().environment);
    }
}
