/*
 * Holds a list of CardInfo entries parsed from a JSON "cards" array and carries that list across
 * Parcels after the base class's own data. fromJSON builds the list, isValid and getCards let
 * callers check and read it without null checks, and CardBeanParser adapts fromJSON to IParser.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.main.home.bean.CardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardBean extends BaseStoreData {

    public ArrayList<CardInfo> cards;

    public CardBean() {}

    public CardBean(ArrayList<CardInfo> cards) {
        this.cards = cards;
    }

    /**
     * Returns null when json is null or has no "cards" array. An empty array gives a bean with an
     * empty list, which isValid reports as false. Entries that are not JSON objects are skipped,
     * so a three-element array holding one number yields two cards.
     */
    public static CardBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        CardBean cardpos = null;
        final JSONArray cardArray = json.optJSONArray("cards");
        if(cardArray!=null)
        {
            cardpos =new CardBean();
            int size = cardArray.length();
            ArrayList<CardInfo> cardpost = new ArrayList<>(size);
            for(int i=0;i<size;i++)
            {
                JSONObject cardJson = cardArray.optJSONObject(i);
                if(cardJson!=null)
                {
                    cardpost.add(CardInfo.fromJson(cardJson));
                }
            }
            cardpos.cards=cardpost;
        }
        return cardpos;
    }

    public boolean isValid() {
        return this.cards != null && this.cards.size()>0;
    }

    /**
     * A null bean yields null rather than throwing.
     */
    public static List<CardInfo> getCards(CardBean cardBean) {
        if (cardBean == null) {
            return null;
        }
        return cardBean.cards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The typed list follows the base class's data, in the order the Parcel constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(cards);
    }

    protected CardBean(Parcel in) {
        super(in);
        // Reads the list with CardInfo.CREATOR after the base class has consumed its own fields.
        cards = in.createTypedArrayList(CardInfo.CREATOR);
    }

    public static final Parcelable.Creator<CardBean> CREATOR = new Parcelable.Creator<CardBean>() {
        @Override
        public CardBean createFromParcel(Parcel source) {
            return new CardBean(source);
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };

    public static class CardBeanParser implements IParser<CardBean> {

        @Override
        public CardBean parse(final JSONObject json) {
            return CardBean.fromJSON(json);
        }
    }

}
