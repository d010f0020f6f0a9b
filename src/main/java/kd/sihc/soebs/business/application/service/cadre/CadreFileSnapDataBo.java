package kd.sihc.soebs.business.application.service.cadre;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 干部档案快照数据（表单自定义参数 cadre_file_snap_data 中的快照条目）
 * 调用方只反序列化，不读取任何属性，故忽略条目中的全部属性
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CadreFileSnapDataBo {
}
