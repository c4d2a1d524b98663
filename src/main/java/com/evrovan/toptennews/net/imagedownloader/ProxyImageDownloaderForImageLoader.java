/*
 * Overrides the image loader's connection step so that hosts flagged by NetworkUtils go through a
 * proxy while other hosts connect directly. getStreamFromNetwork gets its connection from
 * createConnection and explicitly connects HTTPS connections. It then wraps the body in a buffered
 * FlushedInputStream for the library to decode. Connect and read timeouts come from the base
 * downloader's fields, so both paths use the same limits.
 */
package com.evrovan.toptennews.net.imagedownloader;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.evrovan.toptennews.net.toutiaobase.ToutiaoProxySelector;
import com.evrovan.toptennews.utils.network.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Image downloader that routes hosts matched by NetworkUtils.needsProxy through the first proxy
 * from ToutiaoProxySelector.
 */
public class ProxyImageDownloaderForImageLoader extends BaseImageDownloader {
    public ProxyImageDownloaderForImageLoader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {
        // Characters in the allowed set, '%' included, stay as they are, so existing percent
        // escapes are not encoded twice while spaces and non-ASCII characters are escaped: "a
        // b.jpg" becomes "a%20b.jpg".
        String encodedUrl = Uri.encode(imageUri, "@#&=*+-_.,:!?()/~'%");
        URL url = new URL(encodedUrl);
        HttpURLConnection conn;
        HttpURLConnection connTmp;
        if (NetworkUtils.needsProxy(url.getHost())) {
            connTmp = null;
            try {
                // Only the first proxy returned by the selector is used; any further entries in
                // the list are ignored.
                List<Proxy> proxyList = ToutiaoProxySelector.getInstance().select(url.toURI());
                connTmp = (HttpURLConnection) url.openConnection(proxyList.get(0));
            } catch (URISyntaxException e) {
            }
            conn = connTmp;
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    @Override
    protected InputStream getStreamFromNetwork(final String imageUrl, Object extra) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = createConnection(imageUrl, extra);
        } catch (MalformedURLException e) {
        }

        // The scheme is judged from the URL string. For https the connection is opened explicitly
        // here; for http, getInputStream opens it implicitly.
        if (ImageDownloader.Scheme.ofUri(imageUrl) == ImageDownloader.Scheme.HTTPS) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
            conn = httpsConnection;
            httpsConnection.connect();
        }

        return new com.nostra13.universalimageloader.core.assist.FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
    }
}
