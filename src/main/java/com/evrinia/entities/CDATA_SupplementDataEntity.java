package com.evrinia.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

// Supplement data of one journal, written with its content as CDATA
public class CDATA_SupplementDataEntity extends SupplementDataEntity {

    @Attribute(name = "journal_id")
    private String journalId;

    /**
     * data = true writes the content inside a CDATA section, so markup in it is not escaped.
     */
    @Text(data = true)
    private String content;

    public void setJournalId(String journalId) {
        this.journalId = journalId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
