package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.BigJsonConverter;
import com.fm.libcore4all.core.SSLModifyer;
import com.fm.libcore4all.core.ThreadType;
import com.fm.libcore4all.core.enums.ResponseStatusCode;
import com.fm.libcore4all.core.enums.UrlRequestMethod;
import com.fm.libcore4all.core.interfaces.IAppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;

public class HttpUtils {

	private static final String TAG = HttpUtils.class.getName();

    /**
     * Accepts only dotted-quad text whose four parts are each 0 to 255; IPv6 text from
     * getHostAddress never matches, so getMyIPAddress can only pick IPv4 addresses.
     */
    private static final Pattern IPv4RegexPattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * Fallback from the IP lookups when no address qualifies or the lookup throws.
     */
    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";

    /**
     * Five-second value callers can pass to sendPOST, where it is applied to the connect,
     * pool-lease and socket-read timeouts alike.
     */
    public static final int DEFAULT_POST_TIME_OUT_MILLIS = 5000;

    public static final int TIMEOUT_VERY_LONG_MS = Integer.MAX_VALUE;
    
    /**
     * Highest valid TCP/UDP port, usable as portRangeMax for defineFirstFreePortAsSafe.
     */
    public static final int MAX_PORT_NUMBER = 65535;

    private static volatile HttpUtils httpUtils = null;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    private HttpUtils() {
    }

    /**
     * Downloads the whole resource at urlText into a byte array by handing the opened stream to
     * FilesUtilsAll.
     */
    public byte[] convertInputStreamURLToBytes(
            final IAppLogger appLogger,
            final String urlText
    ) throws IOException {
        // A malformed URL throws here, before the try, so it reaches the caller instead of the
        // logger.
        final URL url = new URL(urlText);
        byte[] result = new byte[0];
        // try-with-resources closes the stream even when the conversion fails; any failure is
        // logged and the empty array set above is returned.
        try (final InputStream inputStream = url.openStream()) {
            result = getFilesUtilsAll().convertInputStreamToBytes(appLogger, inputStream);
        } catch (Exception ex) {
            appLogger.logError(TAG, "", ex);
        }
        return result;
    }

    /**
     * Protected accessors let a subclass substitute its own helpers for the shared singletons.
     */
    protected FilesUtilsAll getFilesUtilsAll() {
        return FilesUtilsAll.getInstance();
    }

    protected ThreadUtils getThreadUtils() {
        return ThreadUtils.getInstance();
    }
    
    /**
     * Blocks until the stream reports available bytes or about one second has passed, without
     * reading anything. checkNoVisualThread runs first, and any Throwable from it or from
     * available() is logged and ends the method.
     */
    public void waitDataFromInputStreamAsSafe(
            final IAppLogger appLogger,
            final InputStream inputStream
    ) {
        try {
            ThreadType.checkNoVisualThread();
            Objects.requireNonNull(appLogger);
            // With 150 ms steps, six sleeps give only 900 ms, so the wait ends after the seventh
            // at 1050 ms, slightly past this cap.
            final long MAX_TIME_WAITING_MS = 1000;
            final long ONE_WAIT_STEP_MS = 150;
            long timeWaitingMs = 0;
            boolean exit = false;
            int availableBytes = -1;
            while (!exit) {
                // A null stream leaves availableBytes at -1, so the method just sleeps out the
                // full wait.
                if (inputStream != null) {
                    availableBytes = inputStream.available();
                }
                
                if (availableBytes <= 0) {
                    getThreadUtils().safeSleep(ONE_WAIT_STEP_MS);
                    timeWaitingMs += ONE_WAIT_STEP_MS;
                } else {
                    // Any positive available() count ends the wait at once.
                    exit = true;
                }

                if (timeWaitingMs >= MAX_TIME_WAITING_MS) {
                    exit = true;
                }
            }
            
            if (timeWaitingMs > 0) {
                final String msg = String.format("waitDataFromInputStream: timeWaitingMs = %s ms, availableBytes = %s ",
                                                    timeWaitingMs, availableBytes);
            }
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
    }
    
    /**
     * Returns the response body as text by letting the core method fill stringBuilder. Exceptions
     * are printed and not rethrown.
     */
    protected String doHttpUrlConnectionAction(final String desiredUrl) throws Exception {
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            reader = doHttpUrlConnectionActionCore(desiredUrl, stringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader handed back by the core method is closed here, after its lines have
            // already been copied into stringBuilder.
            FilesUtilsAll.getInstance().safeCloseCloseable(reader);
        }
        // Gives an empty string for a non-200 status or an early failure, and the lines read so
        // far when reading fails partway.
        return (stringBuilder == null) ? null : stringBuilder.toString();
    }

    /**
     * Sends a GET and, only for status 200, appends every body line to stringBuilder. It returns
     * the still-open reader for the caller to close, or null for any other status.
     */
    public BufferedReader doHttpUrlConnectionActionCore(
            final String desiredUrl,
            final StringBuilder stringBuilder
    ) throws Exception {
        URL url = new URL(desiredUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // By default it is GET request
        connection.setRequestMethod(UrlRequestMethod.GET.getName());
        // The SSL helper may return a different connection object, so its result replaces the
        // original before the timeout and connect are applied.
        connection = SSLModifyer.getInstance().modifyConnectionForSsl(connection);
        // 15 * 1000 gives a 15000 ms read timeout.
        connection.setReadTimeout(15 * 1000);
        connection.connect();
        BufferedReader reader = null;
        //use this to get the response
        if (connection.getResponseCode() == ResponseStatusCode.CODE_200.getId()) {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets \n back; a body without a
                    // final newline still ends with one.
                    stringBuilder.append(line + "\n");
                }
            } catch (Exception ex) {
                // The reader is not returned on a failed read, so it is closed here.
                FilesUtilsAll.getInstance().safeCloseCloseable(reader);
                throw ex;
            }
        }
        return reader;
    }

    /**
     * Same GET flow as doHttpUrlConnectionActionCore but returns the raw body bytes, or null when
     * the status is not 200.
     */
    public byte[] doHttpUrlConnectionActionGet(
            final IAppLogger appLogger,
            final String desiredUrl
    ) throws Exception {
        URL url = new URL(desiredUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // By default it is GET request
        connection.setRequestMethod(UrlRequestMethod.GET.getName());
        connection = SSLModifyer.getInstance().modifyConnectionForSsl(connection);
        connection.setReadTimeout(15 * 1000);
        connection.connect();

        byte[] result = null;
        //use this to get the response
        if (connection.getResponseCode() == ResponseStatusCode.CODE_200.getId()) {
            result = FilesUtilsAll.getInstance().convertInputStreamToBytes(appLogger, connection.getInputStream());
        }

        return result;
    }

    protected String getMyIPAddress(
            final IAppLogger appLogger
    ) throws Throwable {
        String ipToReturn = LOCAL_IP_ADDRESS;

        Enumeration e = NetworkInterface.getNetworkInterfaces();
        while (e.hasMoreElements()) {
            NetworkInterface n = (NetworkInterface) e.nextElement();
            Enumeration ee = n.getInetAddresses();
            while (ee.hasMoreElements())
            {
                InetAddress inetAddress = (InetAddress) ee.nextElement();
                String currentAddress = inetAddress.getHostAddress();
                appLogger.info(TAG,"IP address "+ currentAddress+" found");
                if (
                        !inetAddress.isSiteLocalAddress()
                                && !inetAddress.isLoopbackAddress()
                                && IPv4RegexPattern.matcher(currentAddress).matches()
                ) {
                    ipToReturn = currentAddress;
                } else{
                    System.out.println("Address not validated as public IPv4");
                }
            }
        }

        return ipToReturn;
    }

    public String getMyIPAddressAsSafe(
            final IAppLogger appLogger
    ) {
        String ipToReturn = LOCAL_IP_ADDRESS;
        try {
            ipToReturn = getMyIPAddress(appLogger);
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        }
        return ipToReturn;
    }

    /**
     * Returns the first bindable port from firstSearchPort up to portRangeMax inclusive, or -1. If
     * the range check rejects firstSearchPort, the Throwable is logged and -1 is returned.
     */
    public int defineFirstFreePortAsSafe(
            final IAppLogger appLogger,
            final int firstSearchPort,
            final int portRangeMin,
            final int portRangeMax
    ) {
        int freePort = -1;
        long startMs = System.currentTimeMillis();
        try {
            AnyValueCheckers.throwIfValueNotInRangeForInt(firstSearchPort, portRangeMin, portRangeMax);
            
            int port = firstSearchPort;
            // Scans upward only, so ports between portRangeMin and firstSearchPort are never
            // tried. Example: first 8080 and max 8082, with 8080 busy and 8081 free, gives 8081;
            // all three busy gives -1.
            for( ; port <= portRangeMax; port++ )     {
                final boolean itIsFreePort = isFreePort(port);
                if (itIsFreePort) {
                    freePort = port;
                    break;
                }
            }
        } catch (Throwable ex) {
            appLogger.logError(TAG, "", ex);
        } finally {
            long endMs = System.currentTimeMillis();
            long diffMs = endMs - startMs ;
            final String message = String.format("defineFirstFreePortAsSafe: exec time = %s ms. Founded freePort = %s\n Ports range = [%s..%s]",
                                                    diffMs, freePort, portRangeMin, portRangeMax);
            // The summary with elapsed time and result goes through logError on every call,
            // whether or not a port was found.
            appLogger.logError(TAG, message, null);
        }
        return freePort;
    }

    /**
     * A port counts as free when a ServerSocket can bind to it and be closed at once. Any bind
     * failure, including a port outside 0..65535, gives false, and port 0 binds to a system-chosen
     * port and so tests as free. Another process can take the port after this returns.
     */
    protected boolean isFreePort(final int port) {
        boolean itIsFreePort = false;
        try
        {
            new ServerSocket(port).close();
            itIsFreePort = true;
        } catch( final Throwable e) {
        } 
        return itIsFreePort;
    }

    /**
     * Adds JSON and UTF-8 headers plus a fixed User-agent, and uses one value for the connect,
     * connection-request and socket timeouts. For example, 5000 means up to 5 s for each stage,
     * not 5 s in total.
     */
    protected <T extends HttpEntityEnclosingRequestBase> T addStandardHeadersForPostDeleteMethods(
            T httpAny,
            final int waitingTimeOutMillis
    ) throws Exception {
        httpAny.addHeader("accept-charset", "utf8");
        httpAny.addHeader("content-type", "application/json");
        httpAny.addHeader("Accept", "application/json");
        httpAny.addHeader( "User-agent", "Mozilla/5.0");

        RequestConfig.Builder requestConfig = RequestConfig.custom();
        requestConfig.setConnectTimeout(waitingTimeOutMillis);
        requestConfig.setConnectionRequestTimeout(waitingTimeOutMillis);
        requestConfig.setSocketTimeout(waitingTimeOutMillis);
        httpAny.setConfig(requestConfig.build());
        return httpAny;
    }

    /**
     * Posts jsonContent to sendPostUrl with the standard headers and parses a status-200 body into
     * a JSONObject through BigJsonConverter.
     */
    protected JSONObject sendPOSTCore(
            final IAppLogger appLogger,
            final String jsonContent,
            final CloseableHttpClient httpClient,
            final String sendPostUrl,
            final int waitingTimeOutMillis
    ) throws Throwable {
        JSONObject resultAsJsonObject = null;
        InputStream inputStream = null;
        CloseableHttpResponse response = null;

        try {
            HttpPost httpPost = new HttpPost(sendPostUrl);
            // add header
            httpPost = addStandardHeadersForPostDeleteMethods(httpPost, waitingTimeOutMillis);
            HttpEntity payload = new StringEntity(jsonContent, ContentType.APPLICATION_JSON);
            httpPost.setEntity(payload);

            // A null response or any status other than 200 leaves the result null instead of
            // throwing.
            response = httpClient.execute(httpPost);

            if (
                    response != null
                            && (response.getStatusLine().getStatusCode() == ResponseStatusCode.CODE_200.getId())
            ) {
                HttpEntity httpEntity = response.getEntity();
                inputStream = httpEntity.getContent();
                BigJsonConverter bigJsonConverter = new BigJsonConverter( inputStream);
                resultAsJsonObject = bigJsonConverter.convertToJSONObject(appLogger, false);
            }
        } catch (Throwable ex) {
            // On failure, reads whatever is left of the body so it appears in the log before the
            // Throwable is rethrown; inputStream is still null if the failure came before the
            // entity was opened.
            String responseContent = FilesUtilsAll.getInstance().convertInputStreamToString(appLogger, inputStream);
            appLogger.info(TAG, responseContent);
            throw ex;
        } finally {
            // Closes the body stream and the response but not httpClient, which belongs to the
            // caller.
            getFilesUtilsAll().safeCloseCloseable(inputStream, response);
        }
        return resultAsJsonObject;
    }

    protected ConvertUtils getConvertUtils() {
        return ConvertUtils.getInstance();
    }

    /**
     * Builds a client adjusted by SSLModifyer for the target URL, delegates the request to
     * sendPOSTCore, and returns its parsed JSON or null. Any Throwable reaches the caller.
     */
    public JSONObject sendPOST(
            final IAppLogger appLogger,
            final String jsonContent,
            final String sendPostUrl,
            final int waitingTimeOutMillis
    ) throws Throwable {
        JSONObject jsonResponse = null;
        CloseableHttpClient httpClient = null;

        try
        {
            HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
            httpClientBuilder = SSLModifyer.getInstance().modifyHttpClientBuilderForSsl(httpClientBuilder, sendPostUrl);
            httpClient = httpClientBuilder.build();
            jsonResponse = sendPOSTCore(appLogger, jsonContent, httpClient, sendPostUrl, waitingTimeOutMillis);
        } catch(Throwable ex) {
            throw ex;
        } finally {
            // Closed in finally so the client is released after both success and failure.
            if (httpClient != null) {
                httpClient.close();
            }
        }

        return jsonResponse;
    }
}
