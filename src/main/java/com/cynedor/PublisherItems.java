package com.cynedor;

/** The same starting entries as TitleItems. */
public class PublisherItems extends TitleItems {
}
