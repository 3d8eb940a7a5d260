/*
 * Verifies store transactions with a Backendless service before the billing layer accepts them,
 * reporting each outcome through the VerificationCallback. Each attempt sends a freshly built
 * Purchase, and a reply is accepted only when its bundle, transaction and product IDs equal the
 * local ones. Mismatches, non-2xx statuses and transport failures are retried on a timer after 1.5
 * to 2 seconds until the tries run out. A ServerError code of 300 or 301 ends verification at
 * once. When AppConfig turns verification off, the transaction is accepted without a request.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.backendless.BackendlessService;
import com.jalbevio.wordsnack.AppConfig;
import com.badlogic.gdx.math.MathUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.VerificationCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopService extends BackendlessService<ShopAPI>
{
    /**
     * Eager singleton. The constructor is private, so getInstance is the only way to obtain the
     * service.
     */
    private static final ShopService instance = new ShopService();
    public  static       ShopService getInstance() { return instance; }
    
    private ShopService()
    {
        super(ShopAPI.class);
    }

    public void verifyTransaction(Transaction transaction, VerificationCallback callback)
    {
        // Starting at 8 and retrying while remainingTries is above 0 allows up to nine requests,
        // made with 8, 7, and so on down to 0 tries remaining.
        tryTransactionVerification(8, transaction, callback);
    }
    
    private void tryTransactionVerification(final int remainingTries, final Transaction transaction, final VerificationCallback callback)
    {
        // The flag is checked on every attempt, so a retry accepts the transaction outright if
        // verification has been switched off in the meantime.
        if (AppConfig.getInstance().shouldVerifyTransactions())
        {
            // A new Purchase is built for each attempt, so credits, level and the other context
            // are re-read at send time.
            api.verifyPurchase(new Purchase(transaction)).enqueue(new Callback<PurchaseVerificationResponse>() {
    
                @Override
                public void onResponse(Call<PurchaseVerificationResponse> call, Response<PurchaseVerificationResponse> response) {
                    
                    if (response.isSuccessful())
                    {
                        String packageName = CommonsConfig.getInstance().getPackageName();
                        PurchaseVerificationResponse body = response.body();
                        // A successful status alone does not accept the purchase. The bundle,
                        // transaction and product fields must all pass the StringUtils.equals checks against
                        // the local values; otherwise the attempt counts as failed and is retried.
                        if (body != null && StringUtils.equals(packageName, body.bundleId)
                            && StringUtils.equals(transaction.getIdentifier(), body.transactionId)
                            && StringUtils.equals(transaction.getProduct().getIdentifier(), body.productId))
                        {
                            callback.onResult(transaction, true, null);
                        }
                        else
                        {
                            if (remainingTries > 0)
                                rescheduleVerification(remainingTries, transaction, callback);
                            else
                                transactionVerificationFailed(transaction, callback);
                        }
                    }
                    else
                    {
                        ServerError error = new ServerError(response.errorBody());
                        // These two codes are reported as a verification failure naming the
                        // transaction, with no retry even if tries remain.
                        if (error.getCode() == 300 || error.getCode() == 301)
                        {
                            System.out.println(error.toString());
                            callback.onResult(transaction, false, new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED, "Transaction fraud: " + transaction.getIdentifier()));
                        }
                        else if (remainingTries > 0)
                            rescheduleVerification(remainingTries, transaction, callback);
                        else
                            transactionVerificationFailed(transaction, callback);
                    }
                }
    
                @Override
                public void onFailure(Call<PurchaseVerificationResponse> call, Throwable t) {
                    // Transport failures draw on the same retry budget as rejected or mismatched
                    // replies.
                    if (remainingTries > 0)
                        rescheduleVerification(remainingTries, transaction, callback);
                    else
                        transactionVerificationFailed(transaction, callback);
                    t.printStackTrace();
                }
            });
        }
        else
        {
            callback.onResult(transaction, true, null);
        }
    }
    
    private void rescheduleVerification(final int remainingTries, final Transaction transaction, final VerificationCallback callback)
    {
        // Each retry uses its own Timer, and the delay is 1500 to 2000 ms inclusive. The next
        // request is started from that Timer's thread, not the caller's.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The count is decremented here, so the attempt made with 0 remaining is the last
                // one.
                tryTransactionVerification(remainingTries - 1, transaction, callback);
            }
        }, MathUtils.random(1500, 2000));
    }
    
    private void transactionVerificationFailed(Transaction transaction, VerificationCallback callback)
    {
        // Exhausted retries are reported as a NETWORK error rather than as a rejected transaction.
        callback.onResult(transaction, false, new BillingError(BillingError.ErrorType.NETWORK));
    }

    @Override
    protected String getApplicationId() {
        return "YOUR_BACKENDLESS_APPLICATION_ID";
    }

    @Override
    protected String getSecretKey() {
        return "YOUR_BACKENDLESS_SECRET_KEY";
    }
}
