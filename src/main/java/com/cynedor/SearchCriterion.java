package com.cynedor;

/**
 * One criterion of a collection search: a value compared with one or more columns.
 */
public class SearchCriterion {

	public String[] columns;
	public String operator;
	public String value;
	public boolean partialMatch;

	public SearchCriterion(String[] columns, String operator, String value, boolean partialMatch) {
		this.columns = columns;
		this.operator = operator;
		this.value = value;
		this.partialMatch = partialMatch;
	}
}
