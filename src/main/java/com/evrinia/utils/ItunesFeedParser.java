/*
 * Parses an RSS or Atom XML string into a FeedItunesEntity that holds a list of ItunesItemEntity
 * items, using a namespace-aware pull parser. parse() walks start and end tags: a channel or feed
 * tag creates the feed, an item or entry tag creates the current item, and the text of known child
 * tags goes to the current item or to the feed depending on the isItem flag. The feed is stored in
 * the field only when its closing tag is reached. fixDates() works on that stored feed, so it must
 * run after parse() and rewrites each item's publication date as yyyy-MM-dd.
 */
package com.evrinia.utils;

import com.evrinia.entities.FeedItunesEntity;
import com.evrinia.entities.ItunesItemEntity;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ItunesFeedParser {
	
	/**
	 * Parsed with an English locale in fixDates, so month abbreviations match whatever the device
	 * locale is.
	 */
	private static final String PUB_DATE_FORMAT = "dd MMM yyyy HH:mm:ss z";
	
	private String xml;
	private FeedItunesEntity feed;
	
	public ItunesFeedParser(String xml) {
		this.xml=xml;
	}
	
	public void parse() {
		try {
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
	        xpp.setInput(new StringReader(xml));
	        int eventType = xpp.getEventType();        
	        ItunesItemEntity tempItem=null;
	        // True between an item or entry start tag and its end tag, which is how a title is
	        // sent to the item rather than the feed.
	        boolean isItem=false;
	        FeedItunesEntity feed =null;
	        while (eventType != XmlPullParser.END_DOCUMENT){
	            if(eventType == XmlPullParser.START_TAG){
	               String tagName = xpp.getName();       
	               // Each channel or feed start tag replaces the local feed with a fresh one whose
	               // item list is empty.
	               if (tagName.equals("channel") || tagName.equals("feed")){
	            	   feed = new FeedItunesEntity();
	            	   feed.setList(new ArrayList<ItunesItemEntity>());
	               } 
	               else if (tagName.equals("title")){
	            	   if(isItem) {
	            		   // nextText returns the element's text and leaves the parser on its end
	            		   // tag, so the next() call at the bottom of the loop moves past the
	            		   // element.
	            		   tempItem.setTitle(xpp.nextText()); 
	            	   } else feed.setTitle(xpp.nextText());
	               }  
	               else if (tagName.equals("description")){
	            	   	// Only descriptions outside an item set the feed description.
	            	   	if(!isItem) feed.setDescription(xpp.nextText());
	               }
	               else if (tagName.equals("item")||tagName.equals("entry")){
	            	   tempItem=new ItunesItemEntity();
	            	   isItem=true;
	               }
	               else if (tagName.equals("summary") && isItem){
	            	   tempItem.setiTunesSummary(xpp.nextText());
	               }
	               else if (tagName.equals("duration")){
	            	   tempItem.setiTunesDuration(xpp.nextText());
	               }
	               else if (tagName.equals("keywords") && isItem){
	            	   tempItem.setiTunesKeywords(xpp.nextText());
	               }
	               else if ((tagName.equals("pubDate") || tagName.equals("published")) && isItem){
	            	   tempItem.setPubdate(xpp.nextText());
	               }
	               
	               else if (tagName.equals("guid") && isItem){
	            	   tempItem.setGuid(xpp.nextText());
	               }
	               
	               else if (tagName.equals("link") && isItem){
	            	   // Atom entries carry their link in the href attribute
	            	   int acount = xpp.getAttributeCount();
	            	   // Both guid and the link href write the item's guid, so whichever comes
	            	   // later in the entry wins.
	            	   if (acount != -1){
	            		   for(int x = 0; x < acount; x++)
	            		   {
	            			 if(xpp.getAttributeName(x).equals("href")) {
	            				 tempItem.setGuid(xpp.getAttributeValue(x));
	            			 }
	            		   } 
	            	   }
	               }
	            }
	            else if(eventType == XmlPullParser.END_TAG) {
	               String tagName = xpp.getName();   	               
	               if ((tagName.equals("item")||tagName.equals("entry"))){
	            	   // An item is added only at its end tag, once all its fields have been set.
	            	   feed.getList().add(tempItem);
	            	   isItem=false;
	               }
	               else if ((tagName.equals("channel")||tagName.equals("feed"))){
	            	   // The field is assigned only here; without a closing channel or feed tag,
	            	   // getFeed keeps its earlier value.
	            	   this.setFeed(feed);
	               }
	            }
	            eventType = xpp.next();
	         }
	    } catch (XmlPullParserException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	
	public void fixDates() {
		ArrayList<ItunesItemEntity> lista;
        Date date;
		// Uses the feed stored by parse, which must have completed first.
		lista=this.getFeed().getList();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        for(ItunesItemEntity item: lista) {
        	if(item.getPubdate() != null) {
        		// Dates such as "05 Mar 2020 10:00:00 GMT" are rewritten as "2020-03-05". A
        		// leading weekday like "Tue, " is skipped before parsing.
        		SimpleDateFormat dateFormat = new SimpleDateFormat(PUB_DATE_FORMAT, Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = null;
                try {
                    String pubDate = item.getPubdate();
                    // With no comma, indexOf returns -1 and the whole string is parsed.
                    date = dateFormat.parse(pubDate.substring(pubDate.indexOf(',') + 1).trim());
                } catch (ParseException e) {}
                // A date that fails to parse, for example one already in yyyy-MM-dd form, leaves
                // the item's text unchanged, so calling this twice has no further effect.
                if(date!=null) {item.setPubdate(df.format(date));}
        	}
        }
	}
	
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
	public FeedItunesEntity getFeed() {
		return feed;
	}
	public void setFeed(FeedItunesEntity feed) {
		this.feed = feed;
	}
	
	
	
}
