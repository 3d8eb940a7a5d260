/*
 * Holds a snapshot of a completed store transaction together with app, user and device context.
 * All fields are read once, at construction, and the object is sent as the body of
 * ShopAPI.verifyPurchase.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;

import java.util.Date;

import org.robovm.pods.billing.Transaction;

public class Purchase
{
    final String bundleId;
    final String productId;
    final int    remainingCredits;
    final String appVersion;
    final String receipt;
    final String transactionId;
    final long   purchaseDate;
    final String currency;
    final float  price;
    final String platform;
    final String userId;
    final String country;
    final String offer;
    final String signature;
    final String token;
    final boolean testing;
    final String level;
    
    public Purchase(Transaction transaction)
    {
        this.bundleId = CommonsConfig.getInstance().getPackageName();
        this.appVersion = CommonsConfig.getInstance().getAppVersion();
        this.productId = transaction.getProduct().getIdentifier();
        this.receipt = transaction.getReceipt();
        this.transactionId = transaction.getIdentifier();
        Date date = transaction.getDate();
        // A transaction without a date is recorded as 0; otherwise the date is stored as epoch
        // milliseconds.
        this.purchaseDate = date != null ? date.getTime() : 0;
        this.currency = transaction.getProduct().getCurrencyCode();
        // The product price is narrowed to a float.
        this.price = (float) transaction.getProduct().getPrice();
        // Stores the name of the libGDX application type the game is running on.
        this.platform = Gdx.app.getType().name();
        this.userId = AuthenticationData.getInstance().getUserId();
        this.country = Localization.getInstance().getCountryCode();
        this.offer = "";
        this.signature = transaction.getSignature();
        this.token = transaction.getToken();
        this.testing = Debug.shouldTestBilling();
        this.level = Events.getLevelNameForEvents();
        // Read at construction, so each new Purchase carries the player's credit count at that
        // moment.
        this.remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }
}
