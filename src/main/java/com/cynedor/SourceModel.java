package com.cynedor;

/**
 * The name the importers use for the list of catalog sites of their collection.
 */
public class SourceModel extends CatalogRecord {

	public SourceModel(String prefix) {
		super(prefix);
	}
}
