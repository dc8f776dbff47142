/*
 * Builds the navigation drawer's RecyclerView list in three parts: a header image at position 0, a
 * fixed block of menu items and section titles taken from the map given to the constructor, and,
 * when the pageTOC resource flag is off, one row per category from the cursor. In multi-journal
 * mode, swapCursor scans the new cursor for changes of journalId and records where a journal
 * header row is inserted. getItemViewType, getCount and onBindViewHolder all map adapter positions
 * through those offsets. Clicks on rows go from the view holder through selectedItem to the owning
 * NavigationDrawerFragment.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.JournalController;
import com.evrinia.controllers.TocController;
import com.evrinia.fragments.NavigationDrawerFragment;
import com.evrinia.fragments.NavigationDrawerFragment.NavigationDrawerItem;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MainNavDrawerAdapter extends RecyclerViewCursorAdapter<MainNavDrawerAdapter.NavDrawerRecyclerViewHolder>

{
	
	/**adds 1 for the header of the recycler list*/
	private static final int HEADER_ITEM_COUNT = 1;
	
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_SECTION_HEADER = 1;
	private static final int TYPE_ITEM = 2;
	private static final int TYPE_JOURNAL_HEADER = 3;

	/**
	 * Fixed rows shown after the top header; list index i appears at adapter position i + 1.
	 */
	private ArrayList<NavigationDrawerFragment.NavigationDrawerItem> mMenuItems;
	
	private ArrayList<Integer> mMenuIcons;
	/**
	 * Adapter positions, not list indexes, of rows drawn as section headers.
	 */
	private ArrayList<Integer> mSectionHeadersPosition;
	/**
	 * Maps each journalId to the offset of its header within the cursor block, counted from
	 * countOfItemsIncludingHeader() and including earlier inserted headers.
	 */
	private HashMap<Integer, Integer> mJournalHeadersPosition;
	
	private NavigationDrawerFragment mFragment;
	/**
	 * Last journal id seen while scanning the cursor; binding a journal header also overwrites it.
	 */
	private int mJournalId = -1;
	/**
	 * Number of journal headers inserted into the cursor block, added to the item count in
	 * multi-journal mode.
	 */
	private int mJournalsAdded = 0;
	
	private Typeface mFontRobotoMedium;
	
	/**
	 * Icon taken from the "Categories" entry when the categories are not added as a menu row; used
	 * for every cursor row in that mode.
	 */
	private int mCategoryIcon = 0;
	
	/**
	 * Journal id to display name, filled from the subscribed-journals query on each cursor swap.
	 */
	private HashMap<Integer, String> mSubscribedJournalNames;
	
	private AppPreferences mAppPreferences;
	private JournalController mJournalController;
	
	public MainNavDrawerAdapter(Context context, Cursor cursor, LinkedHashMap<String, ArrayList<NavigationDrawerFragment.NavigationDrawerItem>> menuItems,  NavigationDrawerFragment fragment) {
		super(context, cursor, 0);
		mFragment = fragment;
		mResources = context.getResources();
		mMenuItems = new ArrayList<>();
		mMenuIcons = new ArrayList<>();
        mSectionHeadersPosition = new ArrayList<>();
        mJournalHeadersPosition = new HashMap<>();
		mFontRobotoMedium = Utils.getFontRobotoMedium(context);
		mAppPreferences = new AppPreferences(mContext);
		mJournalController = new JournalController(mContext);
        // Keys are visited in the LinkedHashMap's insertion order, so the drawer keeps the order
        // of sections the caller built.
        for (String key : menuItems.keySet()) {
			ArrayList<NavigationDrawerItem> items = menuItems.get(key);
			
			if (!mAppPreferences.isSingleJournal() && key.equals("Categories") || (mAppPreferences.isSingleJournal() || !key.equals("Categories"))) {
				if (key.equals("Categories")) {
					if (!mContext.getResources().getBoolean(R.bool.pageTOC)) {
						for (NavigationDrawerFragment.NavigationDrawerItem item : items) {
							// In multi-journal mode only the icon is kept; in single-journal mode
							// each category item becomes its own titled row, recorded as a section
							// header.
							if (isMultiJournalNoPages()) {
								mCategoryIcon = item.iconResId;
							} else {
								item.setTitle(key);
								mMenuItems.add(item);
								// The size after add equals the new row's adapter position,
								// because the top header shifts every list index by one.
								mSectionHeadersPosition.add(mMenuItems.size());
							}
						}
					}
				} else {
					// An empty key adds its items with no section title above them.
					if (!key.equals("")) {
						NavigationDrawerFragment.NavigationDrawerItem itemTitle = new NavigationDrawerItem();
						itemTitle.setTitle(key);
						mMenuItems.add(itemTitle);
						mSectionHeadersPosition.add(mMenuItems.size());
					}
					for (NavigationDrawerFragment.NavigationDrawerItem item : items) {
						mMenuItems.add(item);
						mMenuIcons.add(item.iconResId);
					}
				}
			}
		}
	}
	
	private void setTextViewColor(int id, TextView itemTitle) {
		itemTitle.setTextColor(id);
	}
	
	@Override
	public int getItemViewType(int position) {
		if (isPositionHeader(position)) {
			return TYPE_HEADER;
		}
        else if (isPositionSectionHeader(position)) {
			return TYPE_SECTION_HEADER;
        }
        else if (!mAppPreferences.isSingleJournal() && position > mMenuItems.size() && isJournalPositionHeader(position)) {
            return TYPE_JOURNAL_HEADER;
        }
        else {
            return TYPE_ITEM;
        }
    }
	
	private boolean isPositionHeader(int position) {
		return position == 0;
	}
    private boolean isPositionSectionHeader(int position) {
        for (int sectionHeaderPosition : mSectionHeadersPosition) {
            if(position == sectionHeaderPosition) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the position to an offset in the cursor block and checks whether a journal header
     * was recorded there.
     */
    private boolean isJournalPositionHeader(int position) {
        return mJournalHeadersPosition.containsValue(position - countOfItemsIncludingHeader());
    }
	
	/**
	 * Counts journal headers strictly before the position so it can be turned into a cursor row
	 * index; always 0 in single-journal mode.
	 */
	private int journalsBeforeItem(int position) {
		int journalsBefore = 0;

		if(!mAppPreferences.isSingleJournal()) {
			for(int journalHeaderPosition : mJournalHeadersPosition.values()) {

				if(position > countOfItemsIncludingHeader() + journalHeaderPosition) {
					++journalsBefore;
				}

			}
		}

		return journalsBefore;
	}
	
	public void selectedItem(NavigationDrawerItem item, int position) {
		mFragment.selectedItem(item, position);
	}
	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// Header offsets and mJournalsAdded are rebuilt from the new cursor before the base class
		// receives it, so they already describe the new rows.
		prepareJournalsDataFromCursor(newCursor);

		return super.swapCursor(newCursor);
	}

	private void prepareJournalsDataFromCursor(Cursor newCursor) {
		if (!mAppPreferences.isSingleJournal()) {
			mJournalHeadersPosition = new HashMap<>();
			mSubscribedJournalNames = new HashMap<>();

			// Only journals present in this query get a name in mSubscribedJournalNames.
			Cursor subscribedJournalIds = mJournalController.fetchSubscribedJournalsExcludingFromAllArticles();

			if (subscribedJournalIds != null && !subscribedJournalIds.isClosed()) {

				for (subscribedJournalIds.moveToFirst(); !subscribedJournalIds.isAfterLast(); subscribedJournalIds.moveToNext()) {
					mSubscribedJournalNames.put(subscribedJournalIds.getInt(subscribedJournalIds.getColumnIndexOrThrow("journalId")),
							subscribedJournalIds.getString(subscribedJournalIds.getColumnIndexOrThrow("name")));
				}

				subscribedJournalIds.close();
			}
		} else {
			return;
		}

		// i is the cursor row index; i + mJournalsAdded is the row's offset once the headers
		// already placed before it are counted.
		int i = 0;
		mJournalId = -1;
		mJournalsAdded = 0;

		// With a null or empty cursor this returns with no journal headers.
		if (newCursor != null && newCursor.getCount() > 0) {
			newCursor.moveToFirst();
		} else {
			return;
		}

		while (!newCursor.isAfterLast()) {
			int itemJournalId = newCursor.getInt(newCursor.getColumnIndexOrThrow("journalId"));

			// A header is placed wherever journalId changes, so rows are expected grouped by
			// journal. Example: journals A, A, B give A at offset 0, rows at 1 and 2, B at 3 and
			// its row at 4.
			if (mJournalId != itemJournalId) {
				mJournalId = itemJournalId;
				mJournalHeadersPosition.put(itemJournalId, i + mJournalsAdded);
				mJournalsAdded++;

			}


			++i;
			newCursor.moveToNext();

		}

		// Leaves the cursor at its first row after the scan.
		newCursor.moveToFirst();
	}

	@Override
	public NavDrawerRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		NavDrawerRecyclerViewHolder viewHolder = null;
		// A view type not listed here returns a null holder.
		if ( viewType == TYPE_ITEM) {
	        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_drawer_list_item, viewGroup, false);
	        viewHolder = new NavDrawerRecyclerViewHolder(v, viewType, this);
	    }
		else if(viewType == TYPE_HEADER) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_drawer_header, viewGroup, false);
			viewHolder = new NavDrawerRecyclerViewHolder(v, viewType, this);
		}
		else if((viewType == TYPE_SECTION_HEADER) || (viewType == TYPE_JOURNAL_HEADER)) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_drawer_section_header, viewGroup, false);
			viewHolder = new NavDrawerRecyclerViewHolder(v, viewType, this);
		}

	    return viewHolder;
	}

	@Override
	public void onBindViewHolder(NavDrawerRecyclerViewHolder viewHolder, int position) {
       	
    	int type = getItemViewType(position);    	    	   	    	
    	int numberOfMenuItems = countOfItemsIncludingHeader();
    	
    	if (type == TYPE_HEADER) {
    		// nothing to bind for the header
    	}
		else if(type == TYPE_JOURNAL_HEADER) {

			if (mCursor != null && !mCursor.isClosed()) {

				// A journal header binds from the row just after it. Example: with headers at
				// offsets 0 and 3, offset 3 has one header before it, so it reads row 2, the first
				// B row.
				int cursorPos = position - countOfItemsIncludingHeader() - journalsBeforeItem(position);
				if(cursorPos < mCursor.getCount()) {
					mCursor.moveToPosition(cursorPos);
					mJournalId = mCursor.getInt(mCursor.getColumnIndexOrThrow("journalId"));
					// The journal name is looked up in the map built during the last cursor swap.
					String journalName = mSubscribedJournalNames.get(mJournalId);
					NavigationDrawerItem item = new NavigationDrawerItem();
					item.setTitle(journalName);
					viewHolder.setNavigationDrawerItem(item);
				}
				else {
					// hide the journal header
					viewHolder.itemView.setVisibility(View.GONE);
				}
			}

		}
    	else if (position < numberOfMenuItems){       		
			if (mMenuItems != null && mMenuItems.size() > 0) {
				// Subtracts the top header to reach the list index.
				viewHolder.setNavigationDrawerItem(mMenuItems.get(position - HEADER_ITEM_COUNT));
			}
    	} else if (mCursor != null && !mCursor.isClosed()) {
    		// Example: offset 4 in the A, A, B layout has headers at 0 and 3 before it, so
    		// cursorPos is 2.
    		int cursorPos = position - numberOfMenuItems - journalsBeforeItem(position);
    		mCursor.moveToPosition(cursorPos);
    		int id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
			int journalId = mCursor.getInt(mCursor.getColumnIndexOrThrow("journalId"));
    		int orderNumIndex =  mCursor.getInt(mCursor.getColumnIndexOrThrow("orderNum"));
            int journalid = mCursor.getInt(mCursor.getColumnIndexOrThrow("journalId"));
    		String title;

			TocController tocController = new TocController(mContext);
    		// The article-count query decides between the plural and the singular category name
    		// below; in each case the formatted variant is used when it is non-empty.
    		Cursor iSpecificTocCursor = tocController.getArticleCountInTocByOrderNum(orderNumIndex, journalid);

			// If there are articles, then we use the pluralName
			if (iSpecificTocCursor.getCount() > 0) {
				if (mCursor.getString(mCursor.getColumnIndexOrThrow("formattedPluralName")) != null && !mCursor.getString(mCursor.getColumnIndexOrThrow("formattedPluralName")).isEmpty()) {
					title = mCursor.getString(mCursor.getColumnIndexOrThrow("formattedPluralName"));
				} else {
					title = mCursor.getString(mCursor.getColumnIndexOrThrow("pluralName"));
				}
			} else {
				if (mCursor.getString(mCursor.getColumnIndexOrThrow("formattedName")) != null && !mCursor.getString(mCursor.getColumnIndexOrThrow("formattedName")).isEmpty()) {
					title = mCursor.getString(mCursor.getColumnIndexOrThrow("formattedName"));
				} else {
					title = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
				}
			}

			iSpecificTocCursor.close();

    		// With a null title the row keeps whatever text, icon and item the recycled holder
    		// last had.
    		if (title != null) {
    			viewHolder.itemTitle.setText(Utils.fromHtml(title));
				// Multi-journal apps without page TOC use the stored category icon
				if (isMultiJournalNoPages()) {
    				viewHolder.imageView.setImageResource(mCategoryIcon);
    			} else {
					if (mMenuItems != null && mMenuItems.size() > 0) {
						// The last menu item's icon is used only when a category item exists,
						// otherwise no icon is shown
						boolean hasCategory = false;
						for (int i = 0; i < mMenuItems.size(); i++) {
							if (mMenuItems.get(i).itemType == Constants.NAV_DRAWER_CATEGORY_TYPE) {
								hasCategory = true;
							}
						}
						if (!hasCategory) {
							viewHolder.imageView.setImageResource(0);
						} else {
							viewHolder.imageView.setImageResource(mMenuItems.get(mMenuItems.size() - 1).iconResId);
						}
					}
    			}
				// A new item is built on every bind, so a click reports the category id and
				// journal id of the row as currently bound.
				viewHolder.itemType = Constants.NAV_DRAWER_CATEGORY_TYPE;
				viewHolder.navigationDrawerItem = new NavigationDrawerItem();
    			viewHolder.navigationDrawerItem.itemType = Constants.NAV_DRAWER_CATEGORY_TYPE;
				viewHolder.navigationDrawerItem.categoryId = id;
				viewHolder.navigationDrawerItem.journalId = journalId;
				// Chooses between a generic categories title and one formatted with the journal's
				// name looked up by id.
				if(JournalController.shouldShowJournalLabel(mContext)) {
					viewHolder.navigationDrawerItem.title = mContext.getString(R.string.navigation_drawer_categories_title);
				} else {
					viewHolder.navigationDrawerItem.title = String.format(mContext.getString(R.string.navigation_drawer_categories_multi_title), mJournalController.getJournalNameById(journalId));
				}
    		}
    	}
    	
    	// Stored for the click listener, which reads it at click time and so gets the latest bound
    	// position.
    	viewHolder.position = position;
    	
	}
	
	/**
	 * Holds the views of one row; which fields are set depends on the view type passed at
	 * creation, and the rest stay null.
	 */
	public class NavDrawerRecyclerViewHolder extends RecyclerView.ViewHolder
	{
		NavigationDrawerItem navigationDrawerItem;
		MainNavDrawerAdapter mAdapter;

		TextView itemTitle;
		ImageView imageView;
		ImageView navDrawerHeader;

		int itemType;
		int position;

		boolean isSectionHeader = false;
				
		public NavDrawerRecyclerViewHolder(View itemView, int ViewType, MainNavDrawerAdapter adapter)
		{
			super(itemView);
			this.mAdapter = adapter;
			
			if(ViewType == TYPE_ITEM) {
				itemTitle = (TextView) itemView.findViewById(R.id.txt);
				imageView =  (ImageView) itemView.findViewById(R.id.img);
				setTextViewColor(ContextCompat.getColor(mContext, R.color.navigation_drawer_text_color), itemTitle);
				setTextViewFont(itemTitle);
			} else if((ViewType == TYPE_SECTION_HEADER) || (ViewType == TYPE_JOURNAL_HEADER)) {
				itemTitle = (TextView)itemView.findViewById(R.id.section_header_text);
				setTextViewColor(ContextCompat.getColor(mContext, R.color.navigation_drawer_section_text_color), itemTitle);
				setTextViewFont(itemTitle);
				isSectionHeader = true;
			} else if (ViewType == TYPE_HEADER) {
				navDrawerHeader = (ImageView)itemView.findViewById(R.id.header_image_view);
				Bitmap imageBitmap = BitmapFactory.decodeResource(mContext.getResources(), JournalController.getResourceIdByCurrentJournal("nav_drawer_main_header", "drawable", R.drawable.nav_drawer_main_header));

				navDrawerHeader.setImageBitmap(imageBitmap);
			}


			// section and journal headers are not clickable
			if((ViewType != TYPE_SECTION_HEADER) && (ViewType != TYPE_JOURNAL_HEADER)) {

                // The top header is also clickable; its navigationDrawerItem stays null because
                // nothing is bound to it.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NavDrawerRecyclerViewHolder.this.itemSelected(navigationDrawerItem, position);
                    }
                });

            }
			
		}
					
		private void itemSelected(NavigationDrawerItem item, int position) {
			mAdapter.selectedItem(item,position);
		}

		/**
		 * A null item is ignored; the title is set only when non-empty and the icon only on item
		 * rows, where imageView exists.
		 */
		public void setNavigationDrawerItem(NavigationDrawerItem navigationDrawerItem)
		{
			if (navigationDrawerItem != null) {
				// Calls isEmpty on title, so the item's title must not be null.
				if (!navigationDrawerItem.title.isEmpty())
					itemTitle.setText(navigationDrawerItem.title);

				if (navigationDrawerItem.iconResId != null && imageView != null)
					imageView.setImageResource(navigationDrawerItem.iconResId);

				// An itemType of 0 keeps the holder's previous type.
				if (navigationDrawerItem.itemType != 0) {
					itemType = navigationDrawerItem.itemType;
				}

				this.navigationDrawerItem = navigationDrawerItem;
			}
		}
	}
		
	private void setTextViewFont(TextView itemTitle) {
        itemTitle.setTypeface(mFontRobotoMedium);
	}

	/**
	 * Number of adapter positions before the cursor block: the fixed menu rows plus the top
	 * header.
	 */
	private int countOfItemsIncludingHeader() {
		return mMenuItems.size() + HEADER_ITEM_COUNT;
	}

	private boolean isMultiJournalNoPages() {
    	return (!mAppPreferences.isSingleJournal() && !mContext.getResources().getBoolean(R.bool.pageTOC));
    }
	
	 @Override
    public int getCount() {
    	int count = countOfItemsIncludingHeader();
        // Cursor rows and journal headers are counted only when the pageTOC flag is off; otherwise
        // the list ends after the menu rows.
        if (!mContext.getResources().getBoolean(R.bool.pageTOC)) {
            count += super.getCount();
			if (!mAppPreferences.isSingleJournal()) {
				count += mJournalsAdded;
			}
        }
        return count;
	}

}
