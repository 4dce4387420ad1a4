/*
 * Subclass of the base request class that converts each result message's object from JSON text
 * into a JsonResultBean with Gson, then sends it to the base class's handler. A reply that fails
 * to parse is still sent, keeping its what but with a null object.
 */
package com.alnero.etc.webservice;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import org.json.JSONObject;

public class WebServiceHelper extends com.alnero.etc.base.BaseWebService {

    public WebServiceHelper(JSONObject requestJson, Handler handler, String method) {
        super(requestJson, handler, method);
    }

    public WebServiceHelper(String requestJsonStr, Handler handler, String method) {
        super(requestJsonStr, handler, method);
    }

    /**
     * Created on the first result and reused for later ones.
     */
    Gson gson;

    @Override
    protected void returnReuslt(Message msg) {

        if (gson == null) {
            gson = new Gson();
        }
        if (msg.obj != null) {
            try {
                msg.obj = gson.fromJson(msg.obj.toString(), JsonResultBean.class);
            } catch (Exception e) {
                msg.obj = null;
                e.printStackTrace();
            }
        }
        getHanlder().sendMessage(msg);
    }
}
