package kd.sihc.soebs.business.domain.cadrecv;

import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

/**
 * description:干部履历显示配置领域服务
 */
public interface IViewConfService {

    /**
     * 获取启用的干部履历显示配置
     *
     * @return 显示配置id、履历版本（0 99版，1 15版）、字段拼接处理类；没有启用的配置时为 null
     */
    ViewConfResDTO getViewConf();
}
