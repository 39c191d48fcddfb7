/*
 * Provides what the runtime does around a script call: starting a KonyMain activity, holding the
 * keyed method names, building script tables and lists, and draining the main looper.
 * resetPayments clears PaymentsClient's static state and GooglePayManager's pending sheet, so it
 * must run before each test. runMainLooper must follow each execute before any callback can run.
 */
package app.lua.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wallet.PaymentsClient;
import com.konylabs.android.KonyMain;
import com.konylabs.vm.LuaTable;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the runtime does around a script's calls: its activity, method names, tables, looper. */
final class ScriptHost {

    /** The method names, from the same keyed calls that execute compares them with. */
    static final String READY_TO_PAY = StringDecoder.decodePair("", (char)(MaskHolder.value() ^ 0x4ef71d51), (char)(MaskSupplier.value() ^ 0x1311a35e));
    static final String PAYMENT = StringDecoder.decodeTriple("", (char)(MaskHolder.value() ^ 0x4ef71dce), (char)(MaskSupplier.value() ^ 0x1311a3f8), (char)(MaskSupplier.value() ^ 0x1311a351));

    /** The unpaid Google Pay stand-in, with no sheet pending. */
    static void resetPayments() {
        PaymentsClient.setReadyToPay(false);
        PaymentsClient.setNextPaymentData(null);
        PaymentsClient.setNextFailure(null);
        PaymentsClient.lastIsReadyToPayRequest = null;
        PaymentsClient.lastPaymentDataRequest = null;
        // A sheet left pending would make the next payment be dropped, as
        // aSecondPaymentWhileASheetIsPendingIsDropped shows.
        GooglePayManager.pendingPaymentData = null;
    }

    static ActivityController<KonyMain> startActivity() {
        // setup() takes the activity through create, start and resume, so KonyMain has a current
        // activity for listeners and sheets.
        return Robolectric.buildActivity(KonyMain.class).setup();
    }

    /** Runs what is posted to the main thread, where results and callbacks arrive. */
    static void runMainLooper() {
        // idle() runs every task queued on the main looper, including PaymentsClient's posted
        // sheet outcome and the completion listeners that outcome triggers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A script table from keys and values. */
    static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        // Reads pairs two at a time; an odd count throws ArrayIndexOutOfBoundsException on the
        // missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    /** A script list. */
    static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        // Values go into the table's list part in the given order, not into keyed entries.
        table.list.addAll(Arrays.asList(values));
        return table;
    }

    /** Params of a payment that passes every check. */
    static LuaTable paymentParams() {
        // Passes every request check, so a test can change one part to reach one error.
        return table(
                "merchantInfo", table("merchantName", "example-gateway", "merchantID", "merchant-1"),
                "paymentSummary", table("currencyCode", "USD", "priceDetails", table("price", 10.5)));
    }
}
