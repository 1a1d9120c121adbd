/*
 * Builds the web service's URLs from the base URL in the string resources, and fetches the ad
 * settings from the service as JSON. Every URL is the base plus one path segment plus a country
 * query parameter from AppSettings. For example, country "us" gives <base>/ad-settings?country=us.
 */
package app.services;

import android.content.Context;
import android.net.Uri;

import app.R;
import app.utils.AppSettings;

import haibison.android.underdogs.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's web service.
 */
public final class RadioWebService {

    public static final class ServerFactory {

        /**
         * @return the server at the base URL of the resource settings.
         */
        @NonNull
        public static Server getServer(@NonNull Context context) {
            return new Server(Uri.parse(context.getString(R.string.web_service__base_url)));
        }
    }

    public static final class Server {

        private final Uri baseUrl;

        Server(@NonNull Uri baseUrl) {
            this.baseUrl = baseUrl;
        }

        private Uri buildUrl(Context context, String path) {
            return baseUrl.buildUpon().appendPath(path)
                    .appendQueryParameter("country", AppSettings.getWebServiceCountryCode(context)).build();
        }

        @NonNull
        public Uri getUrlOfPrivacyPolicies(@NonNull Context context) {
            return buildUrl(context, "privacy-policies");
        }

        /**
         * Fetches the ad settings. Not for the main thread.
         */
        @NonNull
        public JSONObject fetchAdSettings(@NonNull Context context) throws IOException, JSONException {
            // Opening and reading both block the calling thread, so JobService calls this from its
            // worker thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl(context, "ad-settings").toString()).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Any status other than 200 ends the fetch with an IOException that carries the
                // code, and the finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop. Chunks of up
                    // to 4096 bytes build up in memory.
                    for (int read; (read = in.read(buffer)) > 0; )
                        body.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 and must be a JSON object, or a JSONException is
                // thrown.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        }
    }
}
