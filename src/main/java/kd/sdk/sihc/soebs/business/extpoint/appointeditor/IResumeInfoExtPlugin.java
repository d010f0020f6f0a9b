package kd.sdk.sihc.soebs.business.extpoint.appointeditor;

import java.util.Map;

/**
 * 任免审批表简历扩展插件
 */
public interface IResumeInfoExtPlugin {

    /**
     * 生成简历文本，返回值替换标准产品生成的简历
     *
     * @param info 简历数据：emp 任职经历，edu 教育经历，pre 同期工作经历
     * @return 简历文本
     */
    String onGenerateResume(Map<String, Object> info);
}
