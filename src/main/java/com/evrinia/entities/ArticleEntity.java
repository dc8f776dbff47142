/*
 * Models one article entry that the Simple XML framework reads from XML and that application code
 * then fills out further. Annotated fields are bound from child elements or attributes of an entry
 * element. Because strict=false, the parser skips any element that has no matching field, and a
 * field marked required=false keeps its Java default when its element is absent. Unannotated
 * fields, such as id, bookmarked, the download flags and the flattened author, category and link
 * strings, are never touched by parsing and change only through their setters. Four nested classes
 * map the wrapper elements for historic ids, related articles, links and categories.
 */
package com.evrinia.entities;

import android.content.Context;

import com.evrinia.R;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "entry", strict = false)
public class ArticleEntity {

    /**
     * Inline list of every id child element, read without a wrapper element. Unlike the other
     * mappings it keeps the default required=true, so Simple XML rejects an entry that has no id
     * element at all.
     */
    @ElementList(entry = "id", inline = true)
    private List<String> ids;

    @Element(name = "toc_heads", required = false)
    private TocListEntity tocList;

    @Element(name = "related_articles", required = false)
    private RelatedArticles relArticlesList;

    /**
     * Not bound to XML, so it stays 0 until setId is called; it is unrelated to the id strings
     * held in ids.
     */
    private int id;

    private int aid;

    @Element(name = "abstract", required = false)
    private String abstractUrl;

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "alternateTitle", required = false)
    private String alternateTitle;

    /**
     * Parsed category element, of which only the term attribute is kept. The plain category string
     * below is a separate, unparsed field that getCategory returns and only setCategory fills.
     */
    @Element(name = "category", required = false)
    private Category objCategory;
    
    private String category;
    
    /**
     * Starts at -1, not 0, until setCategoryId is called; nothing in this class derives it from
     * the parsed category.
     */
    private int categoryId = -1;

    @Element(name = "subcategory", required = false)
    private String subcategory;

    @Element(name = "identifier", required = false)
    private String dcIdentifier;

    @Element(name = "embargoDate", required = false)
    private String embargoDate;

    /**
     * Local state that parsing never sets: bookmarked here, and below the two download flags and
     * the two forced-update flags. All of them start false.
     */
    private boolean bookmarked = false;

    @Element(name = "fulltext", required = false)
    private String fulltextUrl;

    private boolean abstractTxDownloaded;
    private boolean fulltextTxDownloaded;

    private boolean forceFTextUpdate;
    private boolean forceAbsUpdate;

    /**
     * Bound from the hasBeenRead element when that element is present; otherwise it keeps its
     * initial false.
     */
    @Element(name = "hasBeenRead", required = false)
    private boolean hasBeenRead = false;

    /**
     * Filled from the order_num element, not from any page element; if order_num is absent the
     * value stays 0.
     */
    @Element(name = "order_num", required = false)
    private int page;

    @Element(name = "visual_abstract_url", required = false)
    private String visualAbstractImageURL;

    /**
     * Read from rights_link_url and exposed only through getRightLinks and setRightLinks, whose
     * names differ from this field's name.
     */
    @Element(name = "rights_link_url", required = false)
    private String rightslink;

    @Element(name = "has_video", required = false)
	private boolean hasVideo;
    
    @Element(name = "has_audio", required = false)
	private boolean hasAudio;
	
	@Element(name = "has_cme", required = false)
    private boolean hasCME;
    
    @Element(name = "cme_url", required = false)
    private String cmeUrl;
    
    /**
     * Read from public_access and exposed through isHasPublicAccess and setHasPublicAccess.
     */
    @Element(name = "public_access", required = false)
    private boolean publicAccess;

    @Element(name = "article_type", required = false)
    private String articleType;

    @Element(name = "supplemental_data", required = false)
    private String supplementalData;

    @Element(name = "has_fulltext", required = false)
    private boolean hasFullText;
    
    /**
     * Each inline link child becomes one Link through Link's own root name. Nothing here copies an
     * href into the link or shortLink strings below; those change only through their setters.
     */
    @ElementList(inline = true, name = "link", required = false)
    private List<Link> objLink;
    
    private String link;
    
    private String shortLink;
    
    /**
     * The updated and updatedDate elements are two independent raw strings; neither is parsed or
     * checked as a date here.
     */
    @Element(name = "updated", required = false)
    private String updated;
    
    @Element(name = "updatedDate", required = false)
    private String updatedDate;


    @Element(name = "pubDate", required = false)
    private String pubDate;
    
    @Element(name = "number", required = false)
    private String number;

    @Element(name = "pdf", required = false)
    private String pdf;

    /**
     * Not bound to XML; it stays false unless setPublishedAheadOfPrint is called.
     */
    private boolean isPublishedAheadOfPrint;

    /**
     * Inline list of AuthorEntity items read directly from the entry's children, with no wrapper
     * element; it is null when the entry has none.
     */
    @ElementList(inline = true, name = "author", required = false)
    private List<AuthorEntity> authorsList;
    
    /**
     * Flattened author and category texts that are not parsed; they stay null until their setters
     * are called, and nothing in this class builds them from authorsList.
     */
    private String authors;
    private String shortAuthors;
    private String authorsFamilyName;
    private String categories;

    /**
     * Holds the historic_ids wrapper element; the field is null when the element is missing.
     */
    @Element(name = "historic_ids", required = false)
    private HistoricIds historicIds;
    
    /**
     * Maps the historic_ids wrapper. Each historic_id child string is added to historicId, which
     * stays null if the wrapper contains no entries.
     */
    @Root(name = "historic_ids", strict = false)
    public static class HistoricIds {
    	@ElementList(entry = "historic_id", inline = true, required = false)
        private List<String> historicId;    

	    public void setHistoricId(List<String> historicId) {
	        this.historicId = historicId;
	    }
	    
	    public List<String> getHistoricId() {
	        return historicId;
	    }
    }
    
    /**
     * Filled from issue_id. By contrast, relJournal below is never parsed and stays 0 until
     * setRelJournal is called.
     */
    @Element(name = "issue_id", required = false)
    private int relIssue;
    
    private int relJournal;
    
    /**
     * Image path and size are kept as strings that are set only from code; no number parsing
     * happens here.
     */
    private String imagePath;
    private String imageWidth;
    private String imageHeight;
    
    private boolean annualMeetingResult;
    
    /**
     * Set only from code, and kept apart from page, which comes from order_num.
     */
    private int tocOrderNum;

    public static final String NO_AUTHORS = "No Author";
    
    /**
     * Maps the related_articles wrapper. Its related_article children become RelatedArticleEntity
     * items, and the list stays null when there are none.
     */
    @Root(name = "related_articles", strict = false)
	public static class RelatedArticles{

    	public List<RelatedArticleEntity> getRelArticleList() {
			return relArticleList;
		}

		public void setRelArticleList(List<RelatedArticleEntity> relArticleList) {
			this.relArticleList = relArticleList;
		}

		@ElementList(entry = "related_article", inline = true, required = false)
    	private List<RelatedArticleEntity> relArticleList;
	}
    
    /**
     * Maps one link element through its optional href and rel attributes; either one is null when
     * the attribute is missing.
     */
    @Root(name = "link", strict = false)
    public static class Link {
    	@Attribute(name = "href", required = false)
        private String href;
        
        @Attribute(name = "rel", required = false)
        private String rel;
        
        public String getHref() {
			return href;
		}
        
        public void setHref(String href) {
			this.href = href;
		}
        
        public String getRel() {
			return rel;
		}
        
        public void setRel(String rel) {
			this.rel = rel;
		}
    }
    
    /**
     * Maps a category element, keeping only its optional term attribute; element text and other
     * attributes are ignored because strict=false.
     */
    @Root(name = "category", strict = false)
    public static class Category {
    	@Attribute(name = "term", required = false)
    	private String term;
    	
    	public String getTerm() {
			return term;
		}
    	
    	public void setTerm(String term) {
			this.term = term;
		}
    }

	/**
	 * Returns the stored list object itself, so any change a caller makes to it also shows in this
	 * entity.
	 */
	public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public TocListEntity getTocList() {
        return tocList;
    }

    public void setTocList(TocListEntity tocList) {
        this.tocList = tocList;
    }
    
    public RelatedArticles getRelArticlesList() {
		return relArticlesList;
	}

	public void setRelArticlesList(RelatedArticles relArticlesList) {
		this.relArticlesList = relArticlesList;
	}

	public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getAbstractUrl() {
        return abstractUrl;
    }

    public void setAbstractUrl(String abstractUrl) {
        this.abstractUrl = abstractUrl;
    }
    
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public String getAlternateTitle() {
        return alternateTitle;
    }

    public void setAlternateTitle(String alternateTitle) {
        this.alternateTitle = alternateTitle;
    }

    /**
     * The boolean resource useAltTile picks the title. For example, when it is true and
     * alternateTitle is null, the method returns null and does not fall back to title. When it is
     * false, title is returned whatever alternateTitle holds.
     */
    public String getDisplayTitle(Context ctx) {
	    String displayTitle = title;
	    if (ctx.getResources().getBoolean(R.bool.useAltTile)) {
		    displayTitle = alternateTitle;
	    }
	    return displayTitle;
    }

    public Category getObjCategory() {
		return objCategory;
	}

	public void setObjCategory(Category objCategory) {
		this.objCategory = objCategory;
	}

	public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    
    public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
    
    public int getCategoryId() {
		return categoryId;
	}

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getDcIdentifier() {
        return dcIdentifier;
    }

    public void setDcIdentifier(String dcIdentifier) {
        this.dcIdentifier = dcIdentifier;
    }

    public String getEmbargoDate() {
        return embargoDate;
    }

    public void setEmbargoDate(String embargoDate) {
        this.embargoDate = embargoDate;
    }

    public boolean isBookmarked() { return bookmarked; }

    public void setBookmarked(boolean bookmarked) { this.bookmarked = bookmarked; }
    
    public String getFulltextUrl() {
        return fulltextUrl;
    }

    public void setFulltextUrl(String fulltextUrl) {
        this.fulltextUrl = fulltextUrl;
    }
    
    public boolean isAbstractTxDownloaded() {
        return abstractTxDownloaded;
    }

    public void setAbstractTxDownloaded(boolean abstractTxDownloaded) {
        this.abstractTxDownloaded = abstractTxDownloaded;
    }

    public boolean isFulltextTxDownloaded() {
        return fulltextTxDownloaded;
    }

    public void setFulltextTxDownloaded(boolean fulltextTxDownloaded) {
        this.fulltextTxDownloaded = fulltextTxDownloaded;
    }
    
    public void setForceFTextUpdate(boolean forceFTextUpdate) {
        this.forceFTextUpdate = forceFTextUpdate;
    }

    /**
     * Reports the flag set by setForceFTextUpdate; parsing never sets it.
     */
    public boolean isForcedFTextUpdate() { return forceFTextUpdate; }

    public void setForceAbsUpdate(boolean forceAbsUpdate) {
        this.forceAbsUpdate = forceAbsUpdate;
    }

    public boolean isForcedAbsUpdate() { return forceAbsUpdate; }

    public boolean isHasBeenRead() {
        return hasBeenRead;
    }

    public void setHasBeenRead(boolean hasBeenRead) {
        this.hasBeenRead = hasBeenRead;
    }

    /**
     * Returns the value parsed from order_num, or 0 if that element was absent.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getVisualAbstractImageURL() {
        return visualAbstractImageURL;
    }

    public void setVisualAbstractImageURL(String visualAbstractImageURL) {
        this.visualAbstractImageURL = visualAbstractImageURL;
    }

    /**
     * Returns the value parsed from rights_link_url.
     */
    public String getRightLinks() {
        return rightslink;
    }

    public void setRightLinks(String rightslink) {
        this.rightslink = rightslink;
    }

    public boolean isHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	 public boolean isHasAudio() {
			return hasAudio;
		}

		public void setHasAudio(boolean hasAudio) {
			this.hasAudio = hasAudio;
		}

    public boolean isHasCME() {
		return hasCME;
	}

	public void setHasCME(boolean hasCME) {
		this.hasCME = hasCME;
	}
	
	/**
	 * Returns the value parsed from cme_url; hasCME is a separate flag and is not derived from
	 * this URL.
	 */
	public String getCMEUrl() {
		return cmeUrl;
	}

	public void setCMEUrl(String cme) {
		this.cmeUrl = cme;
	}

	 public boolean isHasPublicAccess() {
			return publicAccess;
		}

		public void setHasPublicAccess(boolean publicAccess) {
			this.publicAccess = publicAccess;
		}

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}
	
	public String getSupplementalData() {
		return supplementalData;
	}

	public void setSupplementalData(String supplementalData) {
		this.supplementalData = supplementalData;
	}
	
	public boolean isHasFullText() {
		return hasFullText;
	}

	public void setHasFullText(boolean hasFullText) {
		this.hasFullText = hasFullText;
	}
	
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public String getShortLink() {
		return shortLink;
	}

	public void setShortLink(String shortLink) {
		this.shortLink = shortLink;
	}

	/**
	 * Returns the parsed Link list. The plain link string comes from getLink, which is independent
	 * of this list.
	 */
	public List<Link> getObjLink() {
		return objLink;
	}

	public void setObjLink(List<Link> objLink) {
		this.objLink = objLink;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	
	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public List<AuthorEntity> getAuthorsList() {
		return authorsList;
	}

	public void setAuthorsList(List<AuthorEntity> authorsList) {
		this.authorsList = authorsList;
	}
	
	public String getAuthors() {
		return authors;
	}

	public void setAuthors(String authors) {
		this.authors = authors;
	}

	public String getAuthorsFamilyName() {
		return authorsFamilyName;
	}

	public void setAuthorsFamilyName(String authorsFamilyName) {
		this.authorsFamilyName = authorsFamilyName;
	}
	
	public boolean isPublishedAheadOfPrint() {
		return isPublishedAheadOfPrint;
	}

	public void setPublishedAheadOfPrint(boolean isPublishedAheadOfPrint) {
		this.isPublishedAheadOfPrint = isPublishedAheadOfPrint;
	}
	
	public String getShortAuthors() {
		return shortAuthors;
	}

	public void setShortAuthors(String shortAuthors) {
		this.shortAuthors = shortAuthors;
	}

	public HistoricIds getHistoricIds() {
		return historicIds;
	}

	public void setHistoricIds(HistoricIds historicIds) {
		this.historicIds = historicIds;
	}

	public int getRelJournal() {
		return relJournal;
	}

	public void setRelJournal(int relJournal) {
		this.relJournal = relJournal;
	}

	/**
	 * Returns the value parsed from issue_id, or 0 if that element was absent.
	 */
	public int getRelIssue() {
		return relIssue;
	}

	public void setRelIssue(int relIssue) {
		this.relIssue = relIssue;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	public boolean isAnnualMeetingResult() {
		return annualMeetingResult;
	}

	public void setAnnualMeetingResult(boolean annualMeetingResult) {
		this.annualMeetingResult = annualMeetingResult;
	}
	
	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}
	
	public int getTocOrderNum() {
		return tocOrderNum;
	}

	public void setTocOrderNum(int tocOrderNum) {
		this.tocOrderNum = tocOrderNum;
	}
}
