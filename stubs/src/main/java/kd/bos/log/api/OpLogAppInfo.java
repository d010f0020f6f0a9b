package kd.bos.log.api;

import java.util.Date;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/** Stand-in for the platform's operation log entry: holds the values set on it. */
public class OpLogAppInfo {
    long userID;
    String bizAppID;
    String bizObjID;
    Date opTime;
    String clientType;
    String clientIP;
    String opKey;
    String opName;
    MultiLangEnumBridge opDesc;
    String[] opDescArgs;

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    /** The description and the values for its placeholders, in order. */
    public void setOpDesc(MultiLangEnumBridge opDesc, String... args) {
        this.opDesc = opDesc;
        this.opDescArgs = args;
    }
}
