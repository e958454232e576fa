package com.cynedor;

/** The same starting entries as TitleItems. */
public class AuthorItems extends TitleItems {
}
