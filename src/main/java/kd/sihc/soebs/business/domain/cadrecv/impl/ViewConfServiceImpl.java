/*
 * Reads the enabled cadre CV display configuration and turns its id, version and handler class
 * into a ViewConfResDTO for callers.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrecv.IViewConfService;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

/**
 * description:干部履历显示配置领域服务实现，读取启用的履历版本配置（soebs_resumeversionconfig）
 */
public class ViewConfServiceImpl implements IViewConfService {

    private static final Log log = LogFactory.getLog(ViewConfServiceImpl.class);

    private static final HRBaseServiceHelper VIEW_CONF_HELPER = new HRBaseServiceHelper("soebs_resumeversionconfig");

    @Override
    public ViewConfResDTO getViewConf() {
        // Only rows whose enable field is "1" are considered.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Only the three fields copied into the DTO are selected.
        DynamicObject viewConf = VIEW_CONF_HELPER.queryOne("id,version,handleclass", new QFilter[]{enableFilter}, "number");
        if (viewConf == null) {
            // No enabled configuration is logged as an error, and callers get null instead of an
            // exception.
            log.error("ViewConfServiceImpl.getViewConf no enabled view config");
            return null;
        }
        ViewConfResDTO viewConfResDTO = new ViewConfResDTO();
        viewConfResDTO.setViewConfId(viewConf.getLong("id"));
        viewConfResDTO.setVersion(viewConf.getString("version"));
        viewConfResDTO.setHandleClass(viewConf.getString("handleclass"));
        return viewConfResDTO;
    }
}
