package com.cynedor;

/** The same starting entries as TitleItems. */
public class SubjectItems extends TitleItems {
}
