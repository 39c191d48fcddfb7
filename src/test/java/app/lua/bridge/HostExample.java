/*
 * Makes a script's calls against the library and prints the results instead of asserting them: a
 * readiness check, a payment, a payment without currencyCode and a call with no arguments. Each
 * callback prints its label and first argument and bumps a counter. The main looper runs after
 * every call, so posted outcomes arrive before the next step starts.
 */
package app.lua.bridge;

import static app.lua.bridge.ScriptHost.PAYMENT;
import static app.lua.bridge.ScriptHost.READY_TO_PAY;
import static app.lua.bridge.ScriptHost.paymentParams;
import static app.lua.bridge.ScriptHost.runMainLooper;

import com.konylabs.vm.Function;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the runtime's part: loads the library and makes the calls a script makes, against the
 * Google Pay stand-in as it is (unpaid). Start: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Counts callback runs, so a cancelled payment, which calls neither callback, can be told
     * apart from one that answered.
     */
    private int calls;

    @Test
    public void run() {
        ScriptHost.startActivity();
        NativeBridgeLibrary library = new NativeBridgeLibrary();
        System.out.println("namespace: " + library.getNameSpace());

        library.execute(READY_TO_PAY, new Object[] {print("ready to pay")});
        runMainLooper();

        library.execute(PAYMENT, new Object[] {paymentParams(), print("payment data"), print("payment error")});
        int before = calls;
        runMainLooper();
        // PaymentsClient cancels every sheet unless told otherwise, and nothing is set here, so
        // this branch is the one taken.
        if (calls == before) {
            System.out.println("payment: no callback was called, the sheet was cancelled");
        }

        LuaTable noCurrency = paymentParams();
        ((LuaTable) noCurrency.getTable("paymentSummary")).setTable("currencyCode", null);
        // Only currencyCode is cleared from otherwise valid params, so the payment error callback
        // gets the code the tests show for a price without a currency, 102.
        library.execute(PAYMENT, new Object[] {noCurrency, print("payment data"), print("payment error")});
        runMainLooper();

        try {
            // Missing arguments throw LuaError (code 100 in the tests) rather than reaching any
            // callback.
            library.execute(READY_TO_PAY, new Object[0]);
        } catch (LuaError e) {
            System.out.println("no arguments: LuaError " + e.getCode() + " " + e.getMessage());
        }
    }

    private Function print(String label) {
        return args -> {
            calls++;
            System.out.println(label + ": " + args[0]);
        };
    }
}
