/*
 * Chat bean linking a sender and a receiver, with the receiver's income, balance, seven-day and
 * single-feed income figures and a creation-time string. All of these are read in parseExtends
 * from one JSON object.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSimiPay extends BaseChat {

    public AuchorBean mSender;

    public AuchorBean mReceiver;

    public long receiverIncomep;

    public long receiverBalance;

    public String creatime;

    public long receiver_income_p_seven_days;
    public long receiver_income_p_single_feed;

    @Override
    public boolean parseExtends(int typeId, JSONObject jsonObject) {
        try {
            JSONObject sender = jsonObject.optJSONObject("sender");
            if (sender != null) {
                mSender = ChatJsonUtils.parseAuchorBean(sender);
            }
            JSONObject receiver = jsonObject.optJSONObject("receiver");
            if (receiver != null) {
                mReceiver = ChatJsonUtils.parseAuchorBean(receiver);
            }
            // optLong gives 0 for missing or unparseable values, so an absent amount looks the
            // same as a zero amount.
            receiverIncomep = jsonObject.optLong("receiver_income_p");

            receiverBalance = jsonObject.optLong("receiver_balance");
            // creatime is kept as the raw string, "" when the key is absent.
            creatime = jsonObject.optString("creatime");
            receiver_income_p_seven_days = jsonObject.optLong("receiver_income_p_seven_days");
            receiver_income_p_single_feed = jsonObject.optLong("receiver_income_p_single_feed");
            // The numbers are optional; only the two users are required for success.
            if (mSender != null && mReceiver != null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
