package com.evrinia.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.evrinia.utils.MCALogger;
import com.evrinia.utils.UnicodeBomInputStream;
import com.evrinia.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Communication with server
 */
public final class RequestHttp {

    /**
     * executeRequest compares method by reference, so callers must pass these constants, not equal
     * strings built elsewhere.
     */
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    public static final int STATUS_OK = 200;
    public static final int STATUS_REDIRECTION = 300;
    public static final int STATUS_NOT_FOUND = 404;
    public static final int STATUS_FORBIDDEN = 403;
    /**
     * Used when no request was made or it failed before an HTTP status was known.
     */
    public static final int STATUS_FAILED = -1;

    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;

    private RequestHttp() {
    }

    /**
     * Gets the status code and string response from http request
     *
     * @param urlService           service URL
     * @param method               GET or POST
     * @param requestParametersMap parameters map
     * @return Pair with status code and string of the request data
     */
    public static Pair<Integer, String> httpResponseStatusAndString(String urlService, String method,
                                                                    HashMap<String, String> requestParametersMap) {
        return getHttpResponseStatusAndString(urlService, method, requestParametersMap);
    }

    private static Pair<Integer, String> getHttpResponseStatusAndString(String urlService, String method,
                                                                        HashMap<String, String> requestParametersMap) {
        // Status and body are both taken from this pair. On failure the stream is null and the
        // body becomes an empty string.
        Pair<Integer, InputStream> statuAndResEntity = null;
        String responeString = "";
        Integer statusCode = STATUS_FAILED;

        statuAndResEntity = getHttpResponseStatusAndInputStream(urlService, method, requestParametersMap);
        statusCode = statuAndResEntity.first;
        InputStream inputStream = statuAndResEntity.second;

        /*
         * The server response as string.
		 */
        responeString = getHttpResponseString(inputStream);
        
        MCALogger.logHelp(urlService);

        return new Pair<Integer, String>(statusCode, responeString);
    }

    /**
     * Gets the status code and input stream response from http request
     *
     * @param urlService           service URL
     * @param method               GET or POST
     * @param requestParametersMap parameters map
     * @return Pair with status code and input stream from the request data
     */
    private static Pair<Integer, InputStream> getHttpResponseStatusAndInputStream(String urlService, String method,
                                                                                  HashMap<String, String> requestParametersMap) {
        Pair<Integer, InputStream> retVal = null;
        InputStream inputStream = null;

        Integer statusCode = STATUS_FAILED;

        // A null or empty URL skips the request and returns STATUS_FAILED with a null stream.
        if ((null != urlService) && (urlService.length() > 0)) {
            try {
                retVal = executeRequest(urlService, method, requestParametersMap);
                statusCode = retVal.first;
                inputStream = retVal.second;
            } catch (UnsupportedEncodingException uee) {
                statusCode = STATUS_FAILED;
                inputStream = null;
            } catch (IOException e) {
                statusCode = STATUS_FAILED;
                inputStream = null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        return new Pair<Integer, InputStream>(statusCode, inputStream);
    }

    /**
     * Execute request.
     *
     * @param urlService           service URL
     * @param method               GET or POST
     * @param requestParametersMap request parameters map
     * @return Pair with status code and input stream from the request data
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    private static Pair<Integer, InputStream> executeRequest(String urlService, String method,
                                                             HashMap<String, String> requestParametersMap) throws IOException,
            NoSuchAlgorithmException, KeyManagementException {

        // Without a map, parameters stay null and a POST sends no body.
        String parameters = null;
        Integer responseStatus = 0;
        StringBuffer response = new StringBuffer();
        InputStream inputStream = null;
        Pair<Integer, InputStream> retVal = null;

        HttpURLConnection connection = null;
        URL requestUri;

        if (null != requestParametersMap) {
            parameters = createParameters(requestParametersMap);
        }

        try {
            requestUri = new URL(urlService);
            connection = (HttpURLConnection) requestUri.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);

            // Set the method and append the parameter string.
            if (RequestHttp.METHOD_POST == method) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (parameters != null) {
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    // Write out the bytes of the content string to the stream.
                    wr.writeBytes(parameters);
                    wr.flush();
                    wr.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            // Try and open the input stream.
            inputStream = new BufferedInputStream(connection.getInputStream());
            responseStatus = connection.getResponseCode();

            // For a 2xx response this branch is skipped. For any other status that reaches here,
            // the body is read for the offline message, which uses up the stream handed back to
            // the caller.
            if (responseStatus < 200 || responseStatus >= 300) {
                Utils.checkAndShowMCDSOfflineMessage(responseStatus, urlService, getHttpResponseString(inputStream));
            }
        } catch (Exception e) {
            MCALogger.logError(e.toString());
            // The status code is taken from the connection when possible. Calling getResponseCode
            // here can itself throw IOException, which reaches the caller.
            responseStatus = (connection != null) ? connection.getResponseCode() : responseStatus;
            Utils.checkAndShowMCDSOfflineMessage(responseStatus, urlService, e.toString());
        }
        retVal = new Pair<Integer, InputStream>(responseStatus, inputStream);
        return retVal;
    }

    /**
     * Create service request parameters string.
     *
     * @param requestParametersMap parameters map
     * @return parameters string
     * @throws UnsupportedEncodingException
     */
    private static String createParameters(HashMap<String, String> requestParametersMap)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean isFirstEntry = true;
        // HashMap iteration order is unspecified, so the parameter order can vary. Example: {a=1,
        // b=x y} gives "a=1&b=x+y" or "b=x+y&a=1".
        for (Map.Entry<String, String> entry : requestParametersMap.entrySet()) {
            if (isFirstEntry) {
                isFirstEntry = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // A null value would fail inside URLEncoder.encode.
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Reads InputStream data and returns it in String format
     */
    private static String getHttpResponseString(InputStream inputStream) {
        // Returns an empty string for a null stream or on a read error, never null.
        String responeString = null;

        StringBuilder responseStringBuff = new StringBuilder("");
        if (inputStream != null) {
            try {
                // if BOM was detected it skips BOM mark to leave only json text
                UnicodeBomInputStream bomInputStream = new UnicodeBomInputStream(inputStream);
                UnicodeBomInputStream.BOM bom = bomInputStream.getBOM();
                BufferedReader bufferedReader = null;
                // With no BOM the text is decoded as UTF-8. Otherwise the BOM is skipped and the
                // charset it names is used.
                if ((bom == null) || (bom.getName() == UnicodeBomInputStream.BOM.NONE.getName())) {
                    bufferedReader = new BufferedReader(new InputStreamReader(bomInputStream, "UTF-8"));
                } else {
                    bomInputStream.skipBOM();
                    bufferedReader = new BufferedReader(new InputStreamReader(bomInputStream, bom.getName()));
                }
                String readLine;
                while (((readLine = bufferedReader.readLine()) != null)) {
                    // Line breaks are normalised to "\n", and a trailing "\n" is always added
                    // after the last line.
                    responseStringBuff.append(readLine).append("\n");
                }
            } catch (IOException e) {
                // discard partially read data on failure
                responseStringBuff.setLength(0);
            }
        }
        responeString = responseStringBuff.toString();
        return responeString;
    }

    /**
     * Gets the status code and input stream response from http request
     *
     * @param urlService           service URL
     * @param method               GET or POST
     * @param requestParametersMap parameters map
     * @return Pair with status code and input stream of the request data
     */
    public static Pair<Integer, InputStream> httpResponseStatusAndHttpEntity(String urlService, String method,
                                                                             HashMap<String, String> requestParametersMap) {
        // Unlike httpResponseStatusAndString, this does not check for an empty URL. The caller
        // receives the raw stream and must close it.
        Pair<Integer, InputStream> retVal = null;
        InputStream inputStream = null;
        int statusCode = STATUS_FAILED;

        try {
            retVal = executeRequest(urlService, method, requestParametersMap);
            statusCode = retVal.first;
            inputStream = retVal.second;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        MCALogger.logHelp(urlService);

        return new Pair<Integer, InputStream>(statusCode, inputStream);
    }


    public static Bitmap httpResponseBitmap(String urlService, String method) {
        Pair<Integer, InputStream> statuAndResEntity = null;
        Bitmap bitmap = null;

        statuAndResEntity = getHttpResponseStatusAndInputStream(urlService, method, null);
        InputStream inputStream = statuAndResEntity.second;

        // A bitmap is returned only for an exact 200 with a stream. Any other status gives null.
        if (RequestHttp.STATUS_OK == statuAndResEntity.first && null != inputStream) {
            try {
                // decodeStream returns null for data that is not an image, so null can also come
                // back on a 200 response.
                bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                inputStream.close();
            } catch (IOException e1) {
                bitmap = null;
                MCALogger.logException(e1);
            }
        }
        return bitmap;
    }
}
