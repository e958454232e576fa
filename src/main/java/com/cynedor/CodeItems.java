package com.cynedor;

/** The same starting entries as TitleItems. */
public class CodeItems extends TitleItems {
}
