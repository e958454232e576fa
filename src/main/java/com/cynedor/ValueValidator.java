package com.cynedor;

/** The name PageImporter uses for InputValidator. */
public class ValueValidator extends InputValidator {
}
