package com.bralefen.bean.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Income of the seats of a party room (type 209): one item per seated user, with the amount and
 * whether the amount is hidden. The base version orders these messages.
 */
public class ChatPRoomInComeBean extends BaseChat {
    public List<IncomeItem> mIncomeList = new ArrayList<>();

    public ChatPRoomInComeBean() {
    }

    /**
     * Reads the "list" array; entries that are not objects are skipped.
     */
    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    IncomeItem income = new IncomeItem();
                    income.uid = item.optString("uid");
                    income.count = item.optLong("count");
                    income.is_hidden_count = item.optBoolean("is_hidden_count");
                    mIncomeList.add(income);
                }
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Income of one seated user.
     */
    public static class IncomeItem {
        public String uid;
        public long count;
        public boolean is_hidden_count;
    }
}
