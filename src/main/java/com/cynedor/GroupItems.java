package com.cynedor;

/** The same starting entries as TitleItems. */
public class GroupItems extends TitleItems {
}
