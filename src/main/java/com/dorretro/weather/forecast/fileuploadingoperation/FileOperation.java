/*
 * Makes a plain HTTP GET in two calls: UploadModuleInitializeGET stores the target url and finish
 * fetches it, so the setter must come first. The context argument is not kept.
 */
package com.dorretro.weather.forecast.fileuploadingoperation;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FileOperation {
    private String url;

    public FileOperation(Context context) {
    }

    /** The system property weather.host, when set, replaces the url's scheme and host. */
    public void UploadModuleInitializeGET(String url) {
        String host = System.getProperty("weather.host");
        // The pattern matches the scheme, "://" and everything up to the first slash, so only the
        // path and query of the given url survive after the host is swapped.
        this.url = host == null ? url : url.replaceFirst("^\\w+://[^/]+", host);
    }

    /** Makes the GET and returns the whole response body, or null when it fails. */
    public String finish() {
        // For an HTTP error status such as 400, openStream throws an IOException, so the caller
        // gets null rather than the error body.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("TAG", "finish: " + e);
            return null;
        }
    }
}
