/*
 * Holds process-wide login state in one instance that is created eagerly: the current UserInfo and
 * a flag for whether the session was accepted. Callers read and write both through plain getters
 * and setters, with no synchronization and no link between the two fields. executeHttpGet is
 * static and keeps no state; it blocks on network I/O and reports every kind of failure as null.
 * getHandler gives the caller a main-looper Handler for posting results back to the UI thread.
 */
package com.alnelio;

import android.content.Context;
import android.os.Handler;

import com.quicksdk.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the signed-in user and whether the session counts as logged in, and makes the login
 * check's request to the game server.
 */
public class LoginHelper {
    /**
     * Created when the class loads, so instance() never returns null and every caller shares the
     * same user and flag.
     */
    private static final LoginHelper INSTANCE = new LoginHelper();
    private UserInfo onlineUser;
    /**
     * False until a caller sets it; nothing here keeps it in step with onlineUser, so a user can
     * be set while this is still false.
     */
    private boolean login;

    public static LoginHelper instance() {
        return INSTANCE;
    }

    public UserInfo getOnlineUser() {
        return onlineUser;
    }

    public void setOnlineUser(UserInfo onlineUser) {
        this.onlineUser = onlineUser;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * When true, LoginCheck trusts the SDK's login without asking the game server. Off in this
     * build.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * A handler on the main thread, for work that must run on it after a delay.
     */
    public Handler getHandler(Context context) {
        // Builds a new Handler on every call; context is used only for its main looper.
        return new Handler(context.getMainLooper());
    }

    /**
     * Returns the body of a GET of url, or null when the request fails or the answer is not 200.
     */
    public static String executeHttpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10000 ms, so an unreachable server costs up to about 10 s to connect,
            // and each stalled read can wait another 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request; any status other than 200, including another 2xx
            // such as 204, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            // Decodes the body as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // connection stays null only when parsing the URL or opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
