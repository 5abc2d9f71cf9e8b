/*
 * Joins the store's two back ends. DatabaseApi reads comics from the local store_cache.db, and
 * ServerApi posts on-demand requests to the store server. ServerApi is an inner class, so each
 * instance reads the server address through its ComicStore's context. Both are created once per
 * ComicStore and returned by the getters.
 */
package com.talviro.client.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.talviro.client.store.db.AbstractTable;
import com.talviro.client.store.db.ComicStoreDB;
import com.talviro.client.store.db.ComicsTable;
import com.talviro.client.store.model.Comic;
import com.talviro.json.JSONException;
import com.talviro.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The comic store: its cache of store comics on the device, and its server.
 */
public class ComicStore
{
    /**
     * The setting that holds the store server's address; without it the server is looked for on
     * this machine.
     */
    public static final String PREF_SERVER_URL = "com.iverse.STORE_SERVER_URL";
    /**
     * Used whenever the address setting is absent.
     */
    public static final String DEFAULT_SERVER_URL = "http://localhost:8080";
    public static final String ON_DEMAND_PATH = "/ondemand";

    /**
     * Applied to connecting and to reading separately, so one request can wait up to about 30
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private final DatabaseApi mDatabaseApi;
    /**
     * Holds no state, so one instance serves every call.
     */
    private final ServerApi mServerApi = new ServerApi();

    public ComicStore(Context context)
    {
        mContext = context;
        mDatabaseApi = new DatabaseApi(context);
    }

    public DatabaseApi getDatabaseApi()
    {
        return mDatabaseApi;
    }

    public ServerApi getServerApi()
    {
        return mServerApi;
    }

    /**
     * The store cache, store_cache.db.
     */
    public static class DatabaseApi extends SQLiteOpenHelper
    {
        DatabaseApi(Context context)
        {
            // Opens nothing yet. store_cache.db is created on the first query.
            super(context, ComicStoreDB.DB_NAME, null, ComicStoreDB.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs only when store_cache.db does not yet exist.
            AbstractTable.createTable(db, ComicsTable.TABLE, ComicsTable.FULL_PROJECTION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

        /**
         * The cached store comic with that bundle name, or null when the cache lacks it.
         */
        public Comic getComicByBundleName(String bundleName)
        {
            // The cursor is closed on return. Unlike the calls in MyComicsModel, this does not
            // close the helper, so the database stays open for later queries.
            try (Cursor cursor = getReadableDatabase().query(ComicsTable.TABLE, ComicsTable.FULL_PROJECTION, ComicsTable.BUNDLE_NAME + " = ?", new String[] { bundleName }, null, null, null))
            {
                return cursor.moveToFirst() ? ComicsTable.fromCursor(cursor) : null;
            }
        }
    }

    public class ServerApi
    {
        /**
         * Posts the payload to the server's on-demand endpoint and returns its JSON reply.
         *
         * @throws ComicStoreException when the server can't be reached or gives no JSON reply
         */
        public JSONObject submitOnDemandComicRequest(JSONObject payload) throws ComicStoreException
        {
            String url = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_SERVER_URL, DEFAULT_SERVER_URL) + ON_DEMAND_PATH;
            HttpURLConnection connection = null;
            try
            {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Makes the request carry the body written below.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    // Sent as UTF-8, matching the charset in the header.
                    out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                }
                StringBuilder reply = new StringBuilder();
                // HttpURLConnection throws IOException here for an error status such as 404 or
                // 500, so those replies also end as ComicStoreException.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
                {
                    // readLine drops line breaks and the lines are joined with nothing between
                    // them. JSON needs no line breaks, since a newline inside a string must be
                    // escaped.
                    for (String line = in.readLine(); line != null; line = in.readLine())
                    {
                        reply.append(line);
                    }
                }
                // Throws JSONException when the reply is empty or is not a JSON object.
                return new JSONObject(reply.toString());
            }
            catch (IOException | JSONException e)
            {
                // A malformed address raises MalformedURLException, an IOException, so it is
                // wrapped here too. The cause is kept.
                throw new ComicStoreException("no reply from " + url, e);
            }
            finally
            {
                if (connection != null)
                {
                    // Runs on success and on failure alike. connection is still null only when the
                    // URL could not be opened.
                    connection.disconnect();
                }
            }
        }
    }
}
