/*
 * Lists share actions in a dialog, matching each shown string against the share_action string
 * array to derive item ids and to remove options. In offline mode every row other than the SMS and
 * remove-bookmark options loses its click listeners and is drawn in the disabled color; online
 * mode shows all rows as plain items. setItems and removeOption change both mItems and the
 * ArrayAdapter's own data.
 */
package com.evrinia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.utils.Utils;

import java.util.ArrayList;

public class ShareDialogAdapter extends ArrayAdapter<String> {
    private ArrayList<String> mItems;
    private LayoutInflater mVi;
    private Context mContext;
    private TextView mShareLinks;
    private boolean mOnlineDialogMode;
    /**
     * Full option list from resources; an option's index here becomes its item id.
     */
    private String[] mOriginalOptions;
    private final String SMS_OPTION = "Share via SMS";
    private final String REMOVE_OPTION = "Remove from Bookmarks";

    public ShareDialogAdapter(Context context, ArrayList<String> strings, final boolean onlineMode, final boolean isSmartphone) {
        super(context, 0, strings);
        mOriginalOptions = context.getResources().getStringArray(R.array.share_action);
        mContext = context;
        mItems = strings;
        mOnlineDialogMode = onlineMode;
        this.mVi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is not reused.
        View v = mVi.inflate(R.layout.list_item, null);
        final int disableTextColor = ContextCompat.getColor(mContext, R.color.MenuSelectedRowText_Color);

        String item = mItems.get(position);

        // handle the selected text color.
        if (mOnlineDialogMode) {
            if (item != null) {
                mShareLinks = (TextView) v.findViewById(R.id.dialog_share_link_item);
                mShareLinks.setText(item);
            }
        } else {
            if (item != null) {
                mShareLinks = (TextView) v.findViewById(R.id.dialog_share_link_item);
                mShareLinks.setText(item);

                // if the item is not enabled.
                if (!item.equals(SMS_OPTION) && !item.equals(REMOVE_OPTION)) {
                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);
                    mShareLinks.setTextColor(disableTextColor);
                }
            }
        }

        v.setBackgroundColor(Color.WHITE);
        // use the regular font for the item text
        mShareLinks.setTypeface(Utils.getFontRobotoRegular(mContext));

        return v;

    }

    public void setShowOptions(final boolean showOptions) {
        this.mOnlineDialogMode = showOptions;
    }

    public void setItems(ArrayList<String> newValues) {
        mItems = newValues;
        super.clear();
        for (String string : newValues) {
            super.add(string);
        }
    }

    @Override
    public long getItemId(int position) {
        // Example: if the shown item equals the third entry of share_action, the id is 2; a string
        // found nowhere in that array gives -1.
        String currentOption = mItems.get(position);
        long optionIndex = -1;

        boolean found = false;
        for (int i = 0; !found && i < mOriginalOptions.length; i++) {
            if (currentOption.equals(mOriginalOptions[i])) {
                optionIndex = i;
                found = true;
            }
        }
        return optionIndex;
    }

    public void removeOption(int removeIndex) {
        // removeIndex indexes the full share_action array, not the currently shown list, and
        // removal is by string value.
        String smsChoice = mOriginalOptions[removeIndex];
        mItems.remove(smsChoice);
        super.remove(smsChoice);
    }

}
