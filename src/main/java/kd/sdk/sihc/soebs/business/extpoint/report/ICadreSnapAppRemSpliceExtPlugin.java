package kd.sdk.sihc.soebs.business.extpoint.report;

/**
 * 干部档案快照报表【任免职经历】拼接扩展插件
 */
public interface ICadreSnapAppRemSpliceExtPlugin {

    /**
     * 是否只取生效的任免记录
     *
     * @return true 只取生效的任免记录
     */
    boolean filterAppRemInEffect();
}
