/*
 * Starts an AppServer from the seed file on port 0 so a free port is taken, and points both app
 * endpoint constants at its base URL before refreshing the app's server settings. signIn reads the
 * same seed to fill the static signed-in state that screens read.
 */
package net.bratezo;

import appserver.AppServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.holder.PublicHolder;

import net.bratezo.activity.BrateZo01App;
import net.bratezo.assist.Constants;
import net.bratezo.assist.Variables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the server stand-in on a free loopback port and points the app at it. */
public final class TestServer {
    public static final String SEED = "stubs/appserver/seed.json";

    private TestServer() {
    }

    public static AppServer start() {
        AppServer server = AppServer.start(0, SEED);
        Constants.endpoints = server.getBaseUrl();
        Constants.endpoints_img = server.getBaseUrl();
        // Called only after both endpoints have been replaced with the new base URL.
        BrateZo01App.fillServerSettings();
        return server;
    }

    /** Signs the seed user with this id in, as the login screen would. */
    public static void signIn(int uid) throws IOException {
        // The seed is read again on every call, from a path relative to the working directory.
        JSONArray users = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)),
                StandardCharsets.UTF_8)).getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            // An id not in the seed leaves userinfo from any earlier sign-in while uid and the
            // login flag still change.
            if (user.getIntValue("id") == uid) {
                Variables.userinfo = user;
            }
        }
        Variables.uid = uid;
        Variables.islogin = 1;
        PublicHolder.uid_hx = uid;
    }
}
