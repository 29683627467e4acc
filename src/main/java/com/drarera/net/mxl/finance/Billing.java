/*
 * Posts device details to the server's billing endpoint and interprets the JSON reply. One method
 * asks for the active subscription and the other reports a purchase Transaction. Both build a URL
 * whose query string carries platform, app type and version, and both send a form-style body of
 * Base64-encoded values. A reply of "ERROR", "ERROR:" or an empty body counts as a failure, and
 * any exception is swallowed into a null result. Each method clears mServer and mDevice before
 * returning, so an instance serves one request; any later call on it skips the request and returns
 * null.
 */
package com.drarera.net.mxl.finance;

import android.content.Context;
import android.util.Base64;

import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.net.HttpConnection;
import com.drarera.net.mxl.utils.Convert;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class Billing {

    private XLDevice mDevice;
    /**
     * The method path is appended to this value with no separator, so it must already end with the
     * separator the path needs.
     */
    protected String mServer;

    public Billing(Context context) {
        this.mDevice = new XLDevice(context);
        this.mServer = Constant.getServer("main");
    }

    /**
     * Returns the whole parsed reply when success.value is anything other than "false". It returns
     * null on a false value, a missing success object, an error reply or any exception.
     */
    public JSONObject GetActiveSubscription() {
        DataOutputStream dataOutPutStream = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        HttpConnection httpConnection = null;
        JSONObject response = null;

        if (mDevice != null) {

            String methodName = "repository/?billing=active_subscription" +
                    "&platform=" + mDevice.getPlatform() + "&app_type=" + mDevice.getApplicationType() +
                    "&app_version=" + mDevice.getApplicationVersion();

            String url = mServer + methodName;

            try {

                // A null from any device getter throws here; the catch below absorbs it, so
                // nothing is sent and the method returns null. Base64 with DEFAULT flags ends each
                // encoded value with a newline, and the result can contain '+', '/' and '='. These
                // characters are placed into the body without further encoding.
                String params = "app_installation_id=" + Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT) +
                        "&app_unique_id=" + Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT) +
                        "&xl_id=" + Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT) +
                        "&client_locale=" + Base64.encodeToString(mDevice.getLocaleISOCountry().getBytes(), Base64.DEFAULT) +
                        "&gsm_operator_code=" + Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT) +
                        "&gsm_operator_iso_country=" + Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT) +
                        "&imei=" + Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT) +
                        "&mac=" + Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT) +
                        "&sim_serial_number=" + Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT);

                httpConnection = new HttpConnection(url);
                // getBytes uses the platform default charset, and that same array is both measured
                // and written, so the length handed to openConnectionPost matches the bytes sent.
                byte[] data = params.getBytes();
                urlConnection = httpConnection.openConnectionPost(data.length);
                dataOutPutStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutPutStream.write(data);

                // Process response
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String message = Convert.streamToString(inputStream);

                // Error or empty replies are replaced with a JSON failure object. This way they
                // follow the same path as a failure reported by the server instead of making the
                // parse throw.
                if (message.equals("ERROR:") || message.equals("ERROR") || message.isEmpty()) {
                    message = "{\"success\":{\"value\":\"false\"}}";
                }

                JSONObject jo = new JSONObject(message);

                JSONObject success = jo.optJSONObject("success");

                if (success != null) {
                    // optString returns an empty string, never null, when value is absent, so a
                    // success object without a value is treated as success.
                    String value = success.optString("value");
                    if (value != null) {
                        if (!value.equals("false")) {
                            response = jo;
                        }
                    }
                }

            } catch (Exception ex) {

            } finally {
                // The connection is closed before the streams, and an IOException while closing
                // the streams is ignored.
                if (httpConnection != null) {
                    httpConnection.closeConnection();
                }

                try {
                    if(dataOutPutStream != null) {
                        dataOutPutStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ie) {
                }
            }

        }

        mServer = null;
        mDevice = null;

        return response;

    }

    /**
     * Reports a purchase and returns the status string from the reply's transaction object. It
     * returns null on a false value, an error reply, a missing transaction object or any
     * exception. The transaction's id, currency, price, payload, token, sku and item type must all
     * be non-null. Otherwise building the body throws and the method returns null without sending
     * anything.
     */
    public String newTransaction(Transaction transaction) {
        DataOutputStream dataOutPutStream = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        HttpConnection httpConnection = null;
        String response = null;

        if (mDevice != null) {

            String methodName = "repository/?billing=new_transaction" +
                    "&platform=" + mDevice.getPlatform() + "&app_type=" + mDevice.getApplicationType() +
                    "&app_version=" + mDevice.getApplicationVersion();

            String url = mServer + methodName;

            try {

                // The device fields are encoded exactly as in GetActiveSubscription, followed by
                // the purchase fields. Each value is Base64 text that ends in a newline.
                String params = "app_installation_id=" + Base64.encodeToString(mDevice.getApplicationInstallationID().getBytes(), Base64.DEFAULT) +
                        "&app_unique_id=" + Base64.encodeToString(mDevice.getApplicationUniqueID().getBytes(), Base64.DEFAULT) +
                        "&xl_id=" + Base64.encodeToString(mDevice.getXLID().getBytes(), Base64.DEFAULT) +
                        "&client_locale=" + Base64.encodeToString(mDevice.getLocaleISOCountry().getBytes(), Base64.DEFAULT) +
                        "&gsm_operator_code=" + Base64.encodeToString(mDevice.getNetworkOperator().getBytes(), Base64.DEFAULT) +
                        "&gsm_operator_iso_country=" + Base64.encodeToString(mDevice.getNetworkCountryIso().getBytes(), Base64.DEFAULT) +
                        "&imei=" + Base64.encodeToString(mDevice.getIMEI().getBytes(), Base64.DEFAULT) +
                        "&mac=" + Base64.encodeToString(mDevice.getMacAddress().getBytes(), Base64.DEFAULT) +
                        "&sim_serial_number=" + Base64.encodeToString(mDevice.getSimSerialNumber().getBytes(), Base64.DEFAULT) +
                        "&transaction_id=" + Base64.encodeToString(transaction.getId().getBytes(), Base64.DEFAULT) +
                        "&currency_code=" + Base64.encodeToString(transaction.getCurrency().getBytes(), Base64.DEFAULT) +
                        "&price=" + Base64.encodeToString(transaction.getPrice().getBytes(), Base64.DEFAULT) +
                        "&developer_payload=" + Base64.encodeToString(transaction.getPayload().getBytes(), Base64.DEFAULT) +
                        "&token=" + Base64.encodeToString(transaction.getToken().getBytes(), Base64.DEFAULT) +
                        "&item_id=" + Base64.encodeToString(transaction.getSku().getBytes(), Base64.DEFAULT) +
                        "&item_type=" + Base64.encodeToString(transaction.getItemType().getBytes(), Base64.DEFAULT) +
                        "&sku=" + Base64.encodeToString(transaction.getSku().getBytes(), Base64.DEFAULT);

                httpConnection = new HttpConnection(url);
                byte[] data = params.getBytes();
                urlConnection = httpConnection.openConnectionPost(data.length);
                dataOutPutStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutPutStream.write(data);

                // Process response
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String message = Convert.streamToString(inputStream);

                if (message.equals("ERROR:") || message.equals("ERROR") || message.isEmpty()) {
                    message = "{\"success\":{\"value\":\"false\"}}";
                }

                JSONObject jo = new JSONObject(message);

                JSONObject success = jo.optJSONObject("success");

                if (success != null) {
                    String value = success.optString("value");
                    // Since optString never yields null, a missing value string passes this check
                    // just like any non-"false" value.
                    if (value != null) {
                        if (!value.equals("false")) {
                            // Success
                            JSONObject transaction2 = jo.optJSONObject("transaction");

                            if(transaction2 != null) {
                                // A status that is an empty JSON object comes out of optString as
                                // "{}", and stripping that leaves "". A missing status also gives
                                // "", so the caller receives an empty string rather than null in
                                // both cases.
                                String status = transaction2.optString("status").replace("{}", "");
                                response = status;
                            }
                        }
                    }
                }

            } catch (Exception ex) {

            } finally {

                // Cleanup matches GetActiveSubscription: the connection is closed first, then the
                // streams, and close failures are ignored.
                if (httpConnection != null) {
                    httpConnection.closeConnection();
                }

                try {
                    if(dataOutPutStream != null) {
                        dataOutPutStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ie) {
                }
            }
        }

        mServer = null;
        mDevice = null;

        return response;
    }

}
