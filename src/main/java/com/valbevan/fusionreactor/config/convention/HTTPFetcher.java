package com.valbevan.fusionreactor.config.convention;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to help with HTTP Connections.
 *
 */
public final class HTTPFetcher {

    public static final String GET = "GET";
    public static final String POST = "POST";

    public static final String UTF8 = "utf-8";

    /**
     * Header for authentication request
     */
    public static final String RESPONSE_AUTH_HEADER = "WWW-Authenticate";
    /**
     * This is in milliseconds, as setConnectTimeout expects, so 3000 means 3 seconds.
     */
    private static final int TIME_OUT = 3000;

    private final URL url;
    private final Map<String, String> parameters;
    private String encoding;
    private String method;
    private int responseCode;
    private Map<String, List<String>> responseHeaders;
    private Map<String, String> requestHeaders;

    public HTTPFetcher(String url) throws MalformedURLException {
        this(new URL(url));
    }

    public HTTPFetcher(URL url) {
        this.parameters = new HashMap<String, String>();
        this.encoding = UTF8;
        this.method = GET;
        this.requestHeaders = new HashMap<String, String>();
        this.url = url;
    }

    public final void putHeader(String key, String value) {
        requestHeaders.put(key, value);
    }

    /**
     * Fetch data from the URL, using the default timeout {@value HTTPFetcher#TIME_OUT}
     *
     * @return the results
     */
    public final String fetchData() {
        return fetchData(HTTPFetcher.TIME_OUT);
    }

    /**
     * Fetch data from the URL, using the given timeout.
     *
     * @param timeout the time to wait for the response
     * @return the results
     */
    public final String fetchData(int timeout) {
        // On any IOException the status becomes -1 and null is returned. A non-200 reply instead
        // returns an empty string, so callers can tell the two apart. If the failure comes before
        // the headers are read, the headers from an earlier fetch stay in place.
        HttpURLConnection conn = null;
        String ret = "";
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for ( Map.Entry<String, String> entry : requestHeaders.entrySet() ) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // The method is only ever POST once a parameter has been set, because setPostParameter
            // sets both. Without parameters the connection keeps its own default method, GET.
            if (!parameters.isEmpty()) {
                conn.setRequestMethod(method);
                conn.setDoOutput(true);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low byte of each char. That is lossless here because
                // URLEncoder output is plain ASCII.
                dos.writeBytes(parametersAsString());
                dos.flush();
                dos.close();
            }

            responseCode = conn.getResponseCode();
            responseHeaders = conn.getHeaderFields();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = conn.getInputStream();
                if (stream != null) {
                    ret = streamToString(stream);
                }
            }
        } catch (IOException ignored) {
            // Every IOException is recorded as -1, and getStatusCodeString reports it as
            // "Connection TimeOut" whatever the real cause was.
            responseCode = -1;
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    // Convert the input stream to a String
    private String streamToString(final InputStream stream) {
        final char[] buffer = new char[4096];
        StringBuilder out = new StringBuilder();
        try {
            final Reader in = new InputStreamReader(stream, encoding);
            try {
                int rsz;
                // read returns -1 only at end of stream. A read error is swallowed below, so the
                // text read so far is returned.
                while ((rsz = in.read(buffer, 0, buffer.length)) >= 0) {
                    out.append(buffer, 0, rsz);
                }
            } finally {
                in.close();
            }
        } catch (UnsupportedEncodingException ignored) {
        } catch (IOException ignored) {
        }

        return out.toString();
    }

    private String parametersAsString() {
        StringBuilder post = new StringBuilder();
        String key, value;
        for ( Map.Entry<String, String> entry : parameters.entrySet() ) {
            key = entry.getKey();
            value = entry.getValue();

            // Null keys are dropped and null values become empty. For example, {a=1, b=null} gives
            // "a=1&b=", in HashMap order.
            if (key == null) {
                continue;
            }
            if (value == null) {
                value = "";
            }
            try {
                key = URLEncoder.encode(key, encoding);
                value = URLEncoder.encode(value, encoding);
            } catch (UnsupportedEncodingException e) {
                // If the encoding name is not supported, this re-encodes the raw entry with the
                // platform default charset.
                key = entry.getKey();
                value = entry.getValue();

                if (key == null) {
                    continue;
                }
                if (value == null) {
                    value = "";
                }
                key = URLEncoder.encode(key);
                value = URLEncoder.encode(value);
            }
            post.append(key).append("=").append(value).append("&");
        }
        if (post.length() == 0) {
            return post.toString();
        }
        // This drops the trailing '&' added after the last pair.
        return post.substring(0, post.length() - 1);
    }

    public final int getStatusCode() {
        return responseCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public List<String> getResponseHeader(String key) {
        return responseHeaders != null ? responseHeaders.get(key) : null;
    }

    public final String getStatusCodeString() {
        if (responseCode == -1) {
            return "Connection TimeOut";
        }
        return String.valueOf(responseCode);
    }

    public final void setPostParameter(String key, String value) {
        this.method = POST;
        parameters.put(key, value);
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Add digest authentication to the headers
     *
     * @param userName the user to use in the authentication
     * @param password the password to use in the authentication
     */
    public final void addAuthentication(String userName, String password) {
        // Realm and nonce come from the WWW-Authenticate header of the previous fetch, such as a
        // 401 reply. If there was no fetch yet, both are null and go into the header as the text
        // "null".
        String realm = getRealm();
        String nonce = getNonce();
        String path = getPath();
        addAuthentication(userName, password, path, nonce, realm);
    }

    /**
     * Add digest authentication to the headers
     *
     * @param userName the user to use in the authentication
     * @param password the password to use in the authentication
     * @param realm the realm to use in the authentication
     * @param nonce the nonce to use in the authentication
     * @param urlPath the path of the URL to use in the authentication
     */
    public final void addAuthentication(String userName, String password, String urlPath, String nonce, String realm) {
        String A1 = userName + ":" + realm + ":" + password;
        // This uses the current method, so setPostParameter must run before this call for POST to
        // be hashed.
        String A2 = method + ":" + urlPath;
        String HA1 = hash(A1);
        String HA2 = hash(A2);
        // There is no qop, so the response is MD5(HA1:nonce:HA2) as in the basic HTTP digest
        // scheme.
        String KD = HA1 + ":" + nonce + ":" + HA2;
        // This replaces any earlier Authorization header, and it is sent on every later fetch.
        requestHeaders.put("Authorization", "Digest realm=\"" + realm + "\",username=\"" + userName + "\",uri=\""
                + urlPath + "\",nonce=\"" + nonce + "\",response=\"" + hash(KD) + "\",opaque=\"OPAQUE\"");
    }

    /**
     * Use MD5 to encode 'string'
     *
     * @param string the string to hash
     * @return a hashed string of 'string'
     */
    private static String hash(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII credentials hash
            // differently from one platform to another.
            md5.update(string.getBytes());
            return getHex(md5.digest()).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String HEXES = "0123456789ABCDEF";

    private static String getHex(byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for ( final byte b : raw ) {
            // The mask keeps each nibble in the range 0..15 despite sign extension. For example,
            // byte -81 (0xAF) gives 'A','F', which is lowercased to "af" by the caller.
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * Parse the response headers to get a response authorization header
     *
     * @return a list of response authorization values
     */
    private List<String> getResponseAuthHeader() {
        return getResponseHeader(RESPONSE_AUTH_HEADER);
    }

    /**
     * Parse the connections url to get the path of the connection
     *
     * @return the urls path
     */
    public String getPath() {
        return getPath(url.toString());
    }

    /**
     * Parse the given url to get the path of the connection
     *
     * @param url the url to parse
     * @return the urls path
     */
    public static String getPath(String url) {
        String temp = url.substring(url.indexOf("://") + 3);
        return temp.substring(temp.indexOf("/"));
    }

    /**
     * Get the nonce from the response auth header
     *
     * @return the nonce or null if it can't be found
     */
    public String getNonce() {
        List<String> header = getResponseAuthHeader();
        if (header == null) {
            return null;
        }
        return getNonce(header);
    }

    /**
     * Parse the given header list to get the nonce
     *
     * @param header a list of header values to parse
     * @return the nonce, null if it can't be found, or an empty string if there are no header values
     */
    public static String getNonce(List<String> header) {
        if (header == null || header.size() == 0) {
            return "";
        }
        // Only the first header value is searched. The greedy leading ".*" makes find return the
        // last nonce=" in it, and the value ends at the first closing quote.
        return getFromHeader(header.get(0), ".*nonce=\"(.+?)\"");
    }

    /**
     * Get the realm from the response auth header
     *
     * @return the realm or null if it can't be found
     */
    public String getRealm() {
        List<String> header = getResponseAuthHeader();
        if (header == null) {
            return null;
        }
        return getRealm(header);
    }

    /**
     * Parse the given header list to get the realm
     *
     * @param header a list of header values to parse
     * @return the realm or null if it can't be found
     */
    public static String getRealm(List<String> header) {
        if (header == null || header.size() == 0) {
            return null;
        }
        return getFromHeader(header.get(0), ".*realm=\"(.+?)\"");
    }

    /**
     * Parse the given header to get the value from inside the given expression
     *
     * @return the matched value or null if it can't be found
     */
    private static String getFromHeader(final String header, final String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(header);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

}
