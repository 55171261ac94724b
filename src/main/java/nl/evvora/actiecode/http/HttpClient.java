/*
 * A lazily created, shared wrapper around Apache DefaultHttpClient, backed by a thread-safe
 * connection manager. It registers plain http on port 80 and https on port 443, with https going
 * through CustomSSLSocketFactory. get and post set the Accept and User-Agent headers and then go
 * through getResponse. getResponse keeps each in-flight request in a shared list so that cancel
 * can abort it, turns unwanted status codes into IOException, and reads the body into a string.
 * Cookies stay in the client's cookie store across calls until clearCookies runs.
 */
package nl.evvora.actiecode.http;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A wrapper for {@link DefaultHttpClient}
 */
public class HttpClient {

    /**
     * Default buffer size
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    private static final String ACCEPT_ALL = "*/*";

    private static final String ACCEPT_STRING = "Accept";

    private static final String CONTENT_TYPE_STRING = "Content-type";

    public static final String UNAUTHORIZED = "Unauthorized";

    private static final String USER_AGENT_STRING = "User-Agent";

    public static final int HTTP_PORT = 80;

    public static final int HTTPS_PORT = 443;

    private static final String PROTOCOL_HTTP = "http";

    private static final String PROTOCOL_HTTPS = "https";

    public static final String TAG = HttpClient.class.getName();

    public static final int JSON_OUTPUT_INDENT = 4;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private DefaultHttpClient client;

    /**
     * Timeout in milliseconds, used both as the connect timeout and as the socket read timeout.
     */
    public final static Integer SO_TIMEOUT = 20000;

    /**
     * Requests that are currently executing. All access is guarded by synchronizing on the list
     * itself.
     */
    private List<HttpUriRequest> requests;

    private static final String USER_AGENT;

    static {
        // Built once, when the class loads, by filling the userAgentTemplate string resource with
        // the Android release, the device model and the build display string. ContextHolder must
        // already return a context at that point, or class initialization fails.
        USER_AGENT = MessageFormat.format(ContextHolder.getInstance().getContext().getString(R.string.userAgentTemplate), Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY);
    }

    private HttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_0);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setConnectionTimeout(params, SO_TIMEOUT.intValue());
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT.intValue());
        HttpConnectionParams.setSocketBufferSize(params, HttpClient.DEFAULT_BUFFER_SIZE);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme(PROTOCOL_HTTP, PlainSocketFactory.getSocketFactory(), HttpClient.HTTP_PORT));
        schReg.register(new Scheme(PROTOCOL_HTTPS, new CustomSSLSocketFactory(), HttpClient.HTTPS_PORT));

        // The thread-safe manager lets several threads share the single client at once.
        ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, schReg);
        client = new DefaultHttpClient(connMgr, params);

        requests = new ArrayList<HttpUriRequest>();
    }

    public void clearCookies(){
        client.getCookieStore().clear();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Copying is refused so that getInstance stays the only source of a client.
        throw new CloneNotSupportedException("Singleton");
    }

    /**
     * Removes each pending request from the front of the list and aborts it. The abort makes that
     * request's execute fail in its own thread. Expired connections are then closed, and an idle
     * time of 0 closes every idle connection.
     */
    public synchronized final void cancel() {
        synchronized (requests) {
            for ( int size = requests.size(); size > 0; size-- ) {
                HttpUriRequest request = requests.remove(0);
                request.abort();
            }
        }

        ClientConnectionManager connMgr = client.getConnectionManager();
        connMgr.closeExpiredConnections();
        connMgr.closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Shuts down the connection manager of the one shared client, which getInstance keeps
     * returning afterwards.
     */
    public final void shutdown() {
        client.getConnectionManager().shutdown();
    }

    public final String get(String url) throws IOException {
        Log.d(TAG, "GET ---------" + url);
        HttpGet request = new HttpGet(url);
        request.setHeader(ACCEPT_STRING, ACCEPT_ALL);
        request.setHeader(USER_AGENT_STRING, USER_AGENT);

        return getResponse(request);
    }

    public final String post(String url, List<NameValuePair> params) throws IOException {
        Log.d(TAG, "POST TO ---------" + url);
        HttpPost request = new HttpPost(url);
        request.setHeader(ACCEPT_STRING, ACCEPT_ALL);
        request.setHeader(USER_AGENT_STRING, USER_AGENT);
        // The form body is encoded as ISO-8859-1. This line builds a second entity only so that it
        // can be logged.
        Log.d(TAG, "POST PARAMS ---------" + new UrlEncodedFormEntity(params, "ISO-8859-1"));
        request.setEntity(new UrlEncodedFormEntity(params, "ISO-8859-1"));

        return getResponse(request);
    }

    public void printCookies(){
        List<Cookie> cookies = client.getCookieStore().getCookies();
        if (cookies.isEmpty()) {
            System.out.println("None");
        } else {
            for (int i = 0; i < cookies.size(); i++) {
                System.out.println("- " + cookies.get(i).toString());
            }
        }
    }


    /**
     * Status 200 and status 412 both return the body as a string. Any other status logs the body
     * and then throws. A 401 throws with the message "Unauthorized", so callers can match it
     * against UNAUTHORIZED. Anything else carries the status line as its message, for example
     * "HTTP/1.1 404 Not Found".
     */
    private String getResponse(HttpUriRequest request) throws IOException {
        synchronized (requests) { requests.add(request); }

        try {
            HttpResponse response = client.execute(request);
            System.out.println("---------====response status==" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 412) {
                log(response.getEntity().getContent());

                if (response.getStatusLine().getStatusCode() == 401 ) {
                    System.out.println("---response error");
                    throw new IOException(UNAUTHORIZED);
                }

                throw new IOException(response.getStatusLine().toString());
            }

            return read(response.getEntity().getContent());
        } catch (UnknownHostException e) {
            throw new IOException("UnknownHostException");
        } catch (HttpHostConnectException e) {
            throw new IOException("HttpHostConnectException");
        } finally {
            // The request is removed whether it succeeded, threw or was aborted. If cancel already
            // removed it, this removal does nothing.
            synchronized (requests) { requests.remove(request); }
        }
    }

    /**
     * Reads with the platform default charset and adds LINE_SEPARATOR after every line. A body
     * "a\r\nb" therefore becomes "a" + sep + "b" + sep, and an empty body gives "".
     */
    private String read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in), DEFAULT_BUFFER_SIZE);
        StringBuilder sb = new StringBuilder();

        try {
            for (String line = reader.readLine() ; line != null ; line = reader.readLine()) {
                sb.append(line).append(LINE_SEPARATOR);
            }
            return sb.toString();

        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.d(TAG, "IOException caught: " + e.getMessage());
            }
        }
    }

    /**
     * Echoes an error response body to logcat and to standard output line by line. It always
     * closes the stream before getResponse throws.
     */
    private void log(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            for (String line = reader.readLine() ; line != null ; line = reader.readLine()) {
                Log.d(TAG, line);
                System.out.println("---" + line);
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.d(TAG, "IOException caught: " + e.getMessage());
                System.out.println("---exc"+e.getMessage());
            }
        }
    }





    /** Singleton instance */
    private static HttpClient instance;

}
