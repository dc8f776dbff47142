package com.evrinia.controllers;

import android.content.Context;

import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.daos.ArticleTypeDAO;
import com.evrinia.entities.ArticleTypeEntity;
import com.evrinia.entities.ListEntity;

import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The purpose of this class is provide logic to handle
 * articleType
 */
public class ArticleTypeController {
    private final Context mContext;

    /**
     * Instantiates a new article type controller.
     *
     * @param context the context
     */
    public ArticleTypeController(Context context){
        this.mContext = context;
    }

    /**
     * Calls the Web Service to consume the articleType methods.
     *
     * @return true, if successful
     */
    public boolean cacheArticleTypeList(String journal, int jid) {
        WebServiceConsumerBO wsConsumerBO = WebServiceConsumerBO
                .getInstance(mContext);
        Serializer serializer = new Persister();
        String articleTypeXML = wsConsumerBO.consumeArticleType(journal);
        // An empty response means the service returned nothing; it is reported as failure without
        // parsing.
        if ("".equals(articleTypeXML)) {
            return false;
        } else {
            try {
                ListEntity listEntity = serializer.read(ListEntity.class, articleTypeXML);
                List<ArticleTypeEntity> aList = listEntity.getArticleTypes();
                this.insertArticleType(aList, jid);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Insert article type add in the DB every ArticleType.
     *
     * @param aList
     *        List of ArticleTypeEntity
     * @param jid
     *        identifier of Journal
     */
    public void insertArticleType(List<ArticleTypeEntity> aList, int jid) {
        // Each type is inserted one at a time under jid, with no check for duplicates.
        for (int i = 0; i < aList.size(); i++) {
            ArticleTypeEntity articleType = aList.get(i);
            mContext.getContentResolver().insert(
                    ArticleTypeDAO.CONTENT_URI,
                    ArticleTypeDAO.contentValuesToInsert(articleType, jid));
        }
    }
}
