/*
 * Carries one traffic event as plain strings: a guid, the obstruction text, road and section
 * names, direction, event name, reason and latest time. It neither extends DataSupport nor
 * implements Serializable, so the LitePal persistence and Java serialization used by other classes
 * in this package do not apply to it.
 */
package com.alnero.etc.entity;

public class TrafficInfoEntity {

    private String tFguid; // guid
    private String tContext; //阻碍内容
    private String tAreaName; //道路名称
    private String tCnGsName;//路段名称
    private String tCnAllGsName;//路段名称（完整的）
    private String tDirection; //方向
    private String tEventName;//事件名称
    private String tReason;//事件原因
    /**
     * The latest event time is a plain string; no parsing or ordering happens in this class.
     */
    private String tLasttime ;//事件最新时间


    public String gettFguid() {
        return tFguid;
    }

    public void settFguid(String tFguid) {
        this.tFguid = tFguid;
    }

    public String gettContext() {
        return tContext;
    }

    public void settContext(String tContext) {
        this.tContext = tContext;
    }

    public String gettAreaName() {
        return tAreaName;
    }

    public void settAreaName(String tAreaName) {
        this.tAreaName = tAreaName;
    }

    public String gettCnGsName() {
        return tCnGsName;
    }

    public void settCnGsName(String tCnGsName) {
        this.tCnGsName = tCnGsName;
    }

    public String gettCnAllGsName() {
        return tCnAllGsName;
    }

    public void settCnAllGsName(String tCnAllGsName) {
        this.tCnAllGsName = tCnAllGsName;
    }

    public String gettDirection() {
        return tDirection;
    }

    public void settDirection(String tDirection) {
        this.tDirection = tDirection;
    }

    public String gettEventName() {
        return tEventName;
    }

    public void settEventName(String tEventName) {
        this.tEventName = tEventName;
    }

    public String gettReason() {
        return tReason;
    }

    public void settReason(String tReason) {
        this.tReason = tReason;
    }

    public String gettLasttime() {
        return tLasttime;
    }

    public void settLasttime(String tLasttime) {
        this.tLasttime = tLasttime;
    }
}
