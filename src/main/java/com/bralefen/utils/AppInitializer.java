package com.bralefen.utils;

import android.content.Context;

import com.bralefen.base.BaseApplication;
import com.bralefen.finder.Finder;
import com.bralefen.home.api.HomeServices;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.main.HomeHostServiceImpl;
import com.bralefen.manager.DbManager;
import com.bralefen.nearby.xiehou.api.NearbyXiehouServices;
import com.bralefen.network.CoreNetworkStarter;
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.xiehou.XiehouEntryService;
import com.bralefen.xiehou.XiehouNavigationService;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The start-up work of the app after the core is up (image pipeline, log), and the place of the
 * user's own recordings: getRecordDir is their folder, saveRecord adds a finished recording to the
 * list of saved recordings (records.txt in that folder, one path a line).
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts Fresco (the image pipeline of the drawee views), the Retrofit services and the analytics
     * layer (Finder), gives the local database (DbManager) its context, gives the home screen its
     * host (search, page names), registers the meet stack's entry and navigation (xiehou), starts
     * the message sessions of a user who is signed in already (ImSessionManager.onLogin; a new
     * sign-in starts them through the user router) and the push connection of that user, and writes
     * the start to the log.
     */
    public void init() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("CoreManager.init must run first");
        }
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context);
        }
        CoreNetworkStarter.init();
        Finder.init();
        DbManager.init(context);
        HomeServices.setHostService(new HomeHostServiceImpl());
        NearbyXiehouServices.registerServices(XiehouEntryService.INSTANCE, XiehouNavigationService.INSTANCE);
        if (UserUtilsLite.isLoggedIn()) {
            ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE);
            com.bralefen.push.core.PushInitManager.getInstance().reInit();
        }
        LogManagerLite.getInstance().log("AppInitializer", "init done");
    }

    /** The folder of recordings (created on first use). */
    public String getRecordDir() {
        Context context = BaseApplication.getContext();
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Adds the recording at path to the list of saved recordings. */
    public synchronized void saveRecord(String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(getRecordDir(), "records.txt"), true)) {
            out.write(path + "\n");
        } catch (IOException e) {
            LivingLog.e("AppInitializer", "record not saved: " + path, e);
        }
    }
}
