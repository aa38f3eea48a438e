package com.bralefen.pk.competition;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The PK invitation settings that the server offers (title, length, punishment), loaded once by
 * the PK dialogs and read when the anchor confirms an invitation.
 */
public class PKCompetitionOptionsManager {

    /** The server's answer: the offered settings. */
    public static class Options {
        public List<PKCompetitionInviteInfo> options;
    }

    private static final PKCompetitionOptionsManager INSTANCE = new PKCompetitionOptionsManager();

    private final List<PKCompetitionInviteInfo> options = new ArrayList<>();
    private boolean loading;

    public static PKCompetitionOptionsManager getInstance() {
        return INSTANCE;
    }

    /** Asks the server for the settings; a load under way is not repeated. */
    public void loadOptions() {
        if (loading) {
            return;
        }
        loading = true;
        HttpClient.executeAsync(new ModelRequest<>(HttpConstant.MultiPk.PK_OPTIONS, new ModelRequestListener<Options>() {
            @Override
            public void onAsyncResponse(Options response) {
            }

            @Override
            public void onResponse(Options response) {
                loading = false;
                options.clear();
                if (response != null && response.options != null) {
                    options.addAll(response.options);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, Options response) {
                loading = false;
            }
        }));
    }

    /** The settings last loaded (empty before the first answer). */
    public List<PKCompetitionInviteInfo> getOptions() {
        return new ArrayList<>(options);
    }
}
