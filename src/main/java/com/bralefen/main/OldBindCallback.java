package com.bralefen.main;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.record.RecordSession;
import com.bralefen.record.RecordSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Written for the build: the first commit lacks it. Asks for the stream settings of the anchor's
 * next live (LIVE/PREPARE_UPLOAD) for the old go-live panel: with them it is ready to start,
 * without them it shows the error buttons.
 */
final class OldBindCallback implements BindChecker.Callback {

    private final PrepareMainFragmentOld fragment;

    OldBindCallback(PrepareMainFragmentOld fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBound(ServiceManager serviceManager, DataManager dataManager) {
        HttpClient.executeAsync(new JsonRequest(HttpRequest.METHOD_GET, HttpConstant.LIVE.PREPARE_UPLOAD, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject json) {
                show(PrepareState.ERROR);
            }

            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data == null || fragment.destroyed || fragment.getActivity() == null) {
                    show(PrepareState.ERROR);
                    return;
                }
                RecordSession session = new RecordSession(fragment.getActivity());
                RecordSettings settings = session.getSettings();
                settings.sn = data.optString("sn");
                settings.sig = data.optString("sig");
                settings.playKey = data.optString("playKey");
                settings.relayId = data.optString("relayId");
                settings.location = data.optString("location");
                ArrayList<String> servers = new ArrayList<>();
                JSONArray list = data.optJSONArray("servers");
                for (int i = 0; list != null && i < list.length(); i++) {
                    servers.add(list.optString(i));
                }
                settings.servers = servers;
                fragment.liveInfo = session;
                fragment.setLocationText(settings.location);
                show(PrepareState.READY);
            }
        }));
    }

    private void show(PrepareState state) {
        if (fragment.destroyed || fragment.getView() == null) {
            return;
        }
        fragment.state = state;
        fragment.setState(state);
    }
}
