package com.bralefen.payment.bean;

/**
 * Event posted on the event bus when the user's balance may have changed (a charge finished, a
 * gift or red packet was paid): listeners reload the balance. {@code amount} is the new balance
 * when the poster knows it; {@code showAgainSendDialog} asks the gift panel to offer sending the
 * gift that failed for lack of balance again.
 */
public class ChargeResult {
    public boolean success;
    public long amount;
    public boolean showAgainSendDialog;
}
