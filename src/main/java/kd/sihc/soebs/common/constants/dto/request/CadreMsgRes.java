/*
 * Holds the outcome of handling one cadre message: a success flag plus an error text.
 */
package kd.sihc.soebs.common.constants.dto.request;

/**
 * 干部信息消息处理结果
 */
public class CadreMsgRes {

    /**
     * 处理结果
     */
    private boolean boolenRes;

    /**
     * 错误信息
     */
    private String errInfo;

    /**
     * The flag is a primitive boolean, so a fresh instance reads as false until setBoolenRes(true)
     * is called.
     */
    public boolean isBoolenRes() {
        return boolenRes;
    }

    public void setBoolenRes(boolean boolenRes) {
        this.boolenRes = boolenRes;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }
}
