/*
 * Holds the three parts of one query, namely a select string, a list of QFilter conditions and an
 * order-by string, so they travel and serialize as one object. Callers fill it through one of the
 * constructors, then the setters or addFilter.
 */
package kd.sihc.soebs.business.infrastructure.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;

public class QueryParam implements Serializable {

	private static final long serialVersionUID = 123324542235656532L;
	
	private String select;
	
	private List<QFilter> filters;

	private String orderBy;
	
	public QueryParam(String select, List<QFilter> filters) {
		this.select = select;
		this.filters = filters;
	}
	
	public QueryParam(String select) {
		this.select = select;
	}
	
	public QueryParam(List<QFilter> filters) {
		this.filters = filters;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public List<QFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<QFilter> filters) {
		this.filters = filters;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	
	/**
	 * Creates the list on first use when HRObjectUtils reports it empty, so a filter can still be
	 * added after the select-only constructor left the list null.
	 */
	public void addFilter(QFilter filter) {
		if(HRObjectUtils.isEmpty(filters))
			filters = new ArrayList<QFilter>();
		
		filters.add(filter);
	}
}
