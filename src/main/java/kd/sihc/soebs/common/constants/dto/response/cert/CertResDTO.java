/*
 * Extends the generic reply with a list of person ids; the inherited toString does not print that
 * list.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

/**
 * 许可校验结果：结果数据为提示类型，校验失败的人员列于 pidList
 *
 * @param <T> 结果数据类型
 */
public class CertResDTO<T> extends ResponseDTO<T> {

    /**
     * 校验失败或有异常的人员 pid
     */
    private List<Long> pidList;

    public List<Long> getPidList() {
        return pidList;
    }

    public void setPidList(List<Long> pidList) {
        this.pidList = pidList;
    }
}
