// Stand-in for the Google Pay client. It answers unpaid: not ready to pay, and every payment
// sheet is cancelled, unless a test's own call sets a readiness, a PaymentData or a failure.
package com.google.android.gms.wallet;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    /**
     * These are static, so answers and recorded requests are shared by every client and outlive a
     * test unless reset; the Play services client asks Google Pay instead.
     */
    private static boolean readyToPay;
    private static PaymentData nextPaymentData;
    private static Status nextFailure;

    /** The last requests asked, for a test to read. */
    public static IsReadyToPayRequest lastIsReadyToPayRequest;
    public static PaymentDataRequest lastPaymentDataRequest;

    private final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    public Wallet.WalletOptions getApiOptions() {
        return options;
    }

    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    /** The PaymentData that the next sheet returns. */
    public static void setNextPaymentData(PaymentData paymentData) {
        nextPaymentData = paymentData;
    }

    /** The status with which the next call, a readiness check or a sheet, fails. */
    public static void setNextFailure(Status status) {
        nextFailure = status;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        lastIsReadyToPayRequest = request;
        Status failure = nextFailure;
        nextFailure = null;
        return failure != null ? Tasks.forException(new ApiException(failure)) : Tasks.forResult(readyToPay);
    }

    /** The sheet completes on the main thread after the call, as a user's answer would. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        lastPaymentDataRequest = request;
        PaymentData paymentData = nextPaymentData;
        Status failure = nextFailure;
        nextPaymentData = null;
        nextFailure = null;
        CancellationTokenSource cancellation = new CancellationTokenSource();
        TaskCompletionSource<PaymentData> sheet = new TaskCompletionSource<>(cancellation.getToken());
        // Completes by posting to the main looper with no user or network involved, and cancels
        // when no data or failure was set; a real sheet waits for the user.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentData != null) {
                sheet.setResult(paymentData);
            } else if (failure != null) {
                sheet.setException(new ApiException(failure));
            } else {
                cancellation.cancel();
            }
        });
        return sheet.getTask();
    }
}
