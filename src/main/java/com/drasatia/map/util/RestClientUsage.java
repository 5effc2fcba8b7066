package com.drasatia.map.util;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;

public class RestClientUsage {
    private String data;
    private JSONException error;


    /**
     * RestClient runs the request and its handler on the calling thread, so the answer is in when
     * this returns; call it off the main thread. A failed request gives null.
     */
    private String getDataFromApi(String url, RequestParams params) throws JSONException {
        data = null;
        error = null;
        RestClient.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                //Keep the first element of the response
                try {
                    Log.d("test",response.getString(0));
                    data = response.getString(0);
                } catch (JSONException e) {
                    error = e;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.d("test",statusCode+"");
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("test","retry");
            }
        });
        if (error != null) {
            throw error;
        }
        return data;
    }


    //get maps list from API
    public String getMapsList(RequestParams params) throws JSONException {
        return getDataFromApi(Constants.API_GET_ROOM, params);
    }


}
