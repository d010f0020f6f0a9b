package kd.sihc.soebs.business.domain.word;

import java.util.List;
import java.util.Map;

import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 干部材料Word下载接口
 */
public interface DownLoadWordDomainService {

    /**
     * 根据业务场景与业务ID查询Word模板
     *
     * @param bizScenario 业务场景
     * @param id          业务ID
     * @return Word模板
     */
    Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenario, Object id);

    /**
     * 材料下载
     *
     * @param downLoadWordBOList 材料下载BO
     * @return 下载结果
     */
    List<Map<String, Object>> downLoadFile(List<DownLoadWordBO> downLoadWordBOList);
}
