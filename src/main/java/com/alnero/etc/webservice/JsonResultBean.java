/*
 * Gson target for service replies shaped like the sample below: a message, an integer success flag
 * and a nested Data holding a write time and an order id; each toString prints every field for
 * logging.
 */
package com.alnero.etc.webservice;

import java.io.Serializable;

public class JsonResultBean implements Serializable {

    /*{"msg":"这是提示性描述","success":0,"data":{}}*/

    public String msg;
    public int success;
    public Data data;

    @Override
    public String toString() {
        return "JsonResultBean [msg=" + msg + ", success=" + success
                + ", data=" + data + "]";
    }

    public static class Data implements Serializable {

        public String writeTime;
        public int orderId;

        @Override
        public String toString() {
            return "Data [writeTime=" + writeTime + ", orderId=" + orderId + "]";
        }

    }
}
