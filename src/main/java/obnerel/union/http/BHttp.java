package obnerel.union.http;

import android.os.Handler;
import android.os.Looper;

import obnerel.union.http.core.IHttpListener;
import obnerel.union.http.core.Request;
import obnerel.union.http.core.RequestType;
import obnerel.union.http.core.Response;
import obnerel.union.http.core.connect.ConnectFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BHttp {

    public interface HttpListener {
        void onFinish(Map<String, Object> map, String errorCode);
    }

    /**
     * Runs on a new thread and calls back on the main thread: errorCode "1" with the reply as a
     * JSONObject under "data", or the HTTP code as text ("0" without a reply) with the error text
     * under "msg". A reply that is not JSON counts as a failure with its own HTTP code.
     */
    public static void post(String url, Map<String, String> params, boolean isJson, final HttpListener listener) {
        // Anything other than JSON is sent as FORM, and Request sets the matching Content-Type.
        final Request request = new Request(url, params, isJson ? RequestType.JSON : RequestType.FORM);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectFactory.getInstance().createConnect(request, new IHttpListener() {
                    @Override
                    public void onSuccess(Response response) {
                        Map<String, Object> map = new HashMap<>();
                        try {
                            // A reply that is not a JSON object, such as an array or an empty
                            // body, fails here. It is then reported under its own HTTP code, e.g.
                            // "200".
                            map.put("data", new JSONObject(response.result));
                        } catch (Exception e) {
                            map.put("msg", e.getMessage());
                            finish(listener, map, String.valueOf(response.responseCode));
                            // Returning here stops the listener from also receiving the success
                            // call below.
                            return;
                        }
                        finish(listener, map, "1");
                    }

                    @Override
                    public void onFailure(Exception e, int responseCode) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("msg", e.getMessage());
                        finish(listener, map, String.valueOf(responseCode));
                    }
                }).connect();
            }
        }).start();
    }

    private static void finish(final HttpListener listener, final Map<String, Object> map, final String errorCode) {
        // A main-looper Handler makes the listener always run on the UI thread, whatever thread
        // connect used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(map, errorCode);
            }
        });
    }
}
