/*
 * Carries the state of one CV generation run between the steps of
 * CadreCVDataService.saveOrUpdateCadreCV. The cadre file id is set first, then the view config,
 * employee id and data source, then the loaded or new CV row with the newCadreCV flag, and last
 * the ignore fields. The same object is passed to the handler class named by the view config,
 * which reads the data source and fills the CV row. It is a plain mutable holder with no checks.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

/**
 * description:干部履历生成上下文
 */
public class CadreCVDataContext {

	/**干部履历视图配置**/
	private ViewConfResDTO viewConfResDTO;
	/**数据源**/
	private Map<String, Object> dataSource;
	/**干部档案Id**/
	private Long cadreFileId;
	/**干部履历动态模型数据行 **/
	private DynamicObject cadreCVDyn;
	/**忽略的字段 **/
	private Map<String, Object> ignoreFields;

	/**
	 * 本次生成干部履历是否是第一次生成动态模型，如果是第一次，就无需对比了，直接生成
	 */
	private boolean newCadreCV;

	/**
	 * Set from the cadre file's employee in getDataSource and written to the CV's employee field
	 * in handleCadreCVData; stays null when the cadre file is not found.
	 */
	private Long employeeId;

	public Long getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Long employeeId) {
		this.employeeId = employeeId;
	}

	public boolean isNewCadreCV() {
		return newCadreCV;
	}

	public void setNewCadreCV(boolean newCadreCV) {
		this.newCadreCV = newCadreCV;
	}

	public ViewConfResDTO getViewConfResDTO() {
		return viewConfResDTO;
	}

	public void setViewConfResDTO(ViewConfResDTO viewConfResDTO) {
		this.viewConfResDTO = viewConfResDTO;
	}


	public Map<String, Object> getDataSource() {
		return dataSource;
	}

	public void setDataSource(Map<String, Object> dataSource) {
		this.dataSource = dataSource;
	}

	public Long getCadreFileId() {
		return cadreFileId;
	}

	public void setCadreFileId(Long cadreFileId) {
		this.cadreFileId = cadreFileId;
	}

	public DynamicObject getCadreCVDyn() {
		return cadreCVDyn;
	}

	public void setCadreCVDyn(DynamicObject cadreCVDyn) {
		this.cadreCVDyn = cadreCVDyn;
	}

	public Map<String, Object> getIgnoreFields() {
		return ignoreFields;
	}

	public void setIgnoreFields(Map<String, Object> ignoreFields) {
		this.ignoreFields = ignoreFields;
	}

}
