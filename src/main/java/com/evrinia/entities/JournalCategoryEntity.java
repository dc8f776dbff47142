package com.evrinia.entities;

import org.simpleframework.xml.Root;

// Category of a journal or an event, read from its "term" attribute
@Root(name = "category", strict = false)
public class JournalCategoryEntity extends ArticleEntity.Category {
}
