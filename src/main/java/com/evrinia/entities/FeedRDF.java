/*
 * Maps an RDF-style feed document onto objects through Simple XML: the optional channel element
 * becomes one FeedRDFEntity, and item elements sitting directly under the root become a list of
 * RDFEntryEntity. strict=false lets unknown elements pass without failing the parse.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Binds the prefixes taxo, rdf, dc, content, syn, prism and admin to their namespace URIs on the
 * root element.
 */
@NamespaceList({
    @Namespace(prefix = "taxo", reference="http://purl.org/rss/1.0/modules/taxonomy/"),
    @Namespace(prefix = "rdf", reference="http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
    @Namespace(prefix = "dc", reference="http://purl.org/dc/elements/1.1/"),
    @Namespace(prefix = "content", reference="http://purl.org/rss/1.0/modules/content/"),
    @Namespace(prefix = "syn", reference="http://purl.org/rss/1.0/modules/syndication/"),
    @Namespace(prefix = "prism", reference="http://purl.org/rss/1.0/modules/prism/"),
    @Namespace(prefix = "admin", reference="http://webns.net/mvcb/")
})

@Root(strict=false)
public class FeedRDF {

	// If the document has no channel, feedList stays null, so callers of getFeedList and getFeed
	// must check for null.
	@Element(name="channel", required = false)
	private FeedRDFEntity feedList;

	// Inline means entries sit directly under the root with no wrapper element; unlike channel,
	// this list is not marked optional, since required defaults to true.
	@ElementList(inline=true)
	private List<RDFEntryEntity> rdfItems;
	
	public List<RDFEntryEntity> getRdfItems() {
		return rdfItems;
	}

	public void setRdfItems(List<RDFEntryEntity> rdfItems) {
		this.rdfItems = rdfItems;
	}
	
	public FeedRDFEntity getFeedList() {
		return feedList;
	}

	public void setFeedList(FeedRDFEntity feedList) {
		this.feedList = feedList;
	}

	// Returns the same field as getFeedList; both names reach the one channel object.
	public FeedRDFEntity getFeed() {
		return this.feedList;
	}
	
}
