// Stand-in for the host framework's search criterion: field, operator and value.
package org.ifmc.qms.search.util;

public class SearchCriteria {
	private String fieldName;
	private Operator op;
	private Object value;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Operator getOp() {
		return op;
	}

	public void setOp(Operator op) {
		this.op = op;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
