/*
 * Holds a server reply's return code, return message, secondary response code and failure
 * counters. isSuccsess and toString both read "AAAAAAA" in retCode as top-level success. When
 * respCode is present, it refines that result.
 */
package com.lanvelix.cyberpay.assist.model;

import com.lanvelix.cyberpay.assist.common.util.Util;

public class ResponseInfo {

    private String retCode;
    private String retMsg;
    private String respCode;

    private String responseFailNo = ""; // 失败剩余次数
    private String responseMaxFailNo = "";// 最大错误次数

    public ResponseInfo() {
    }

    public String getRespCode() {
        return respCode;
    }

    public String getResponse_Failno() {
        return responseFailNo;
    }

    public String getResponse_MaxFailno() {
        return responseMaxFailNo;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    /**
     * Traced cases: retCode "AAAAAAA" with empty respCode gives true; retCode "AAAAAAA" with
     * respCode "UU02028" or "AAAAAAA" gives true; retCode "AAAAAAA" with any other respCode gives
     * false; any other retCode, including null, gives false.
     */
    public boolean isSuccsess() {
        if ("AAAAAAA".equals(retCode)) {

            if (!Util.isEmpty(respCode)) {
                if ("UU02028".equals(respCode)
                        || "AAAAAAA".equals(respCode)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setResponse_Failno(String response_Failno) {
        this.responseFailNo = response_Failno;
    }

    public void setResponse_MaxFailno(String responseFailNo) {
        this.responseMaxFailNo = responseFailNo;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }


    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        // An empty message yields the fixed timeout text regardless of the codes.
        if(Util.isEmpty(retMsg)){
            sBuffer.append("网络超时。若动账类交易，请查询余额或明细确认交易是否成功");
        }else{
            // E.g. retMsg "fail" with retCode "E01" gives "fail(E01)". With retCode "AAAAAAA" and
            // respCode "UU02028", the result is "msg(UU02028)" even though isSuccsess returns
            // true.
            if (!"AAAAAAA".equals(retCode)) {
                sBuffer.append(String.format("%s(%s)", retMsg, retCode));
            } else {
                if (!Util.isEmpty(respCode)) {
                    if (!"AAAAAAA".equals(respCode)) {
                        sBuffer.append(String.format("%s(%s)", retMsg, respCode));
                    } else {
                        sBuffer.append(retMsg);
                    }
                } else {
                    sBuffer.append(retMsg);
                }
            }
        }


        return sBuffer.toString();
    }


}
