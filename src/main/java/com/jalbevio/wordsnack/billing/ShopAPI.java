/*
 * Declares the single POST call that sends a Purchase for server-side verification and returns the
 * server's reply.
 */
package com.jalbevio.wordsnack.billing;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ShopAPI
{
    @POST("services/IAPService/1.0.0/verifyPurchase")
    public Call<PurchaseVerificationResponse> verifyPurchase(@Body Purchase purchase);
}
