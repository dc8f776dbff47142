/*
 * Simple XML maps an author element, keeping the given name and the family name apart. Either may
 * be null, since both elements are optional.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "author", strict = false)
public class AuthorEntity {

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "family_name", required = false)
    private String familyName;

    public String getName() {
        return name;
    }

    public String getFamilyName() {
        return familyName;
    }
}
