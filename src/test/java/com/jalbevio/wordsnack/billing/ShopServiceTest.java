/*
 * Tests ShopService's transaction check by building a purchase of credits_100 and blocking until
 * the verification callback answers. TestEnvironment.paidProducts maps transaction IDs to product
 * IDs, and the tests fill it in before verifying. The tests cover a paid match, an unpaid
 * purchase, a paid ID recorded for another product, and the AppConfig flag that turns verification
 * off.
 */
package com.jalbevio.wordsnack.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevio.TestEnvironment;
import com.jalbevio.wordsnack.AppConfig;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

public class ShopServiceTest {

    @Before
    public void setUp() throws Exception {
        TestEnvironment.start();
    }

    /** Verifies a purchase of credits_100 and gives the error, or null when it was accepted. */
    private static BillingError verify(String transactionId) throws Exception {
        Transaction transaction = new Transaction(transactionId, new Product("credits_100", "EUR", 0.99), new Date(), "receipt", "signature", "token");
        CompletableFuture<BillingError[]> result = new CompletableFuture<>();
        ShopService.getInstance().verifyTransaction(transaction, (verified, accepted, error) -> {
            assertEquals(transaction, verified);
            assertEquals(accepted, error == null);
            result.complete(new BillingError[]{error});
        });
        return result.get(30, TimeUnit.SECONDS)[0];
    }

    @Test
    public void paidTransactionIsAccepted() throws Exception {
        TestEnvironment.paidProducts.put("paid-1", "credits_100");
        assertNull(verify("paid-1"));
    }

    @Test
    public void unpaidTransactionIsRefusedAtOnceAsFraud() throws Exception {
        long start = System.currentTimeMillis();
        assertEquals(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED, verify("unpaid-1").getType());
        // The refusal must come within 1.5 seconds of the start, so any waiting or retrying before
        // an unpaid refusal fails this test.
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    @Test
    public void replyThatDoesNotMatchIsRetriedThenFailsWithNetwork() throws Exception {
        TestEnvironment.paidProducts.put("other-product-1", "credits_500");
        long start = System.currentTimeMillis();
        assertEquals(BillingError.ErrorType.NETWORK, verify("other-product-1").getType());
        // 8 * 1500 = 12000 ms is the least time that may pass before the NETWORK error arrives.
        assertTrue(System.currentTimeMillis() - start >= 8 * 1500);
    }

    @Test
    public void everyTransactionIsAcceptedWithVerificationOff() throws Exception {
        // The local Field named verify does not hide the verify method, because Java keeps method
        // names apart from variables. Reflection changes the shared AppConfig instance, so the
        // finally block puts true back for later tests.
        Field verify = AppConfig.class.getDeclaredField("verifyTransactions");
        verify.setAccessible(true);
        verify.set(AppConfig.getInstance(), false);
        try {
            assertNull(verify("unpaid-2"));
        } finally {
            verify.set(AppConfig.getInstance(), true);
        }
        // With the flag back on, an unpaid transaction is refused again, which shows the restore
        // took effect.
        assertNotNull(verify("unpaid-3"));
    }
}
