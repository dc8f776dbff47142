/*
 * Binds rows of a journal cursor into list items that show each journal's name, id, jid and an
 * authentication status line, with a checkbox to authenticate or de-authenticate. onBindViewHolder
 * reads the row's identifiers and then hands the row to a private helper. The helper works out the
 * status text from the row and the app preferences, and resets the checkbox and the free-access
 * icon to match. Unchecking a box records the journal's id and jid in two parallel lists that
 * outlive individual binds. Checking the box removes them and asks the settings activity to
 * authenticate, and the two getters let the settings screen read the pending de-authentications.
 */
package com.evrinia.adapters.recyclerAdapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.utils.AuthenticationUtils;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationStatusRecyclerAdapter extends RecyclerViewCursorAdapter<AuthenticationStatusRecyclerAdapter.AuthenticationStatusRecyclerViewHolder> {

    private Context mContext;
    /**
     * Parallel lists of the ids and jids the user has unchecked. They persist across rebinds so
     * that recycled item views can restore the unchecked state.
     */
    private List<String> mDeauthenticateJidList, mDeauthenticateIdsList;
    private SettingsActivity mSettings;
    private AppPreferences mAppPreferences;

    /**
     * Starts with empty de-authentication lists, so each journal first shows whatever checkbox
     * state the helper derives for its row.
     */
    public AuthenticationStatusRecyclerAdapter(Context context, Cursor cursor, SettingsActivity settings) {
        super(context, cursor, 0);
        mContext = context;
        mResources = mContext.getResources();
        mSettings = settings;
        mAppPreferences = new AppPreferences(mContext);
        mDeauthenticateJidList = new ArrayList<>();
        mDeauthenticateIdsList = new ArrayList<>();
    }

    /**
     * Caches the item layout's child views once per holder, so binding does not repeat the
     * lookups.
     */
    public class AuthenticationStatusRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView twJournalName, twStatus, twJournalId, twJournalJId;
        CheckBox chkAuth;
        ImageView imgFreeAccess;

        public AuthenticationStatusRecyclerViewHolder(View view) {
            super(view);
            this.twJournalName = (TextView)view.findViewById(R.id.auth_journal_name);
            this.twStatus = (TextView)view.findViewById(R.id.auth_journal_status);
            this.twJournalId = (TextView)view.findViewById(R.id.auth_journal_id);
            this.twJournalJId = (TextView)view.findViewById(R.id.auth_journal_jid);
            this.chkAuth = (CheckBox)view.findViewById(R.id.chk_authentication);
            this.imgFreeAccess = (ImageView) view.findViewById(R.id.img_authentication_free_access);
        }
    }

    @Override
    public AuthenticationStatusRecyclerAdapter.AuthenticationStatusRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_authentication_status_item, parent, false);
        return new AuthenticationStatusRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AuthenticationStatusRecyclerAdapter.AuthenticationStatusRecyclerViewHolder viewHolder, int position) {
        // Skips binding when the cursor is missing, closed or shorter than the position, which
        // leaves the recycled view's previous contents in place.
        if (mCursor == null || mCursor.isClosed() || mCursor.getCount() <= position) {
            return;
        }
        mCursor.moveToPosition(position);

        /*
         * Get Authentication info from cursor
         */
        final String strJournalName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
        final String strJournalId = mCursor.getString(mCursor.getColumnIndexOrThrow("journalId"));
        final String strJournalJId = mCursor.getString(mCursor.getColumnIndexOrThrow("jid"));


        /*
         * Set Authentication info to ui controls
         */
        viewHolder.twJournalName.setText(strJournalName);
        viewHolder.twJournalId.setText(strJournalId);
        viewHolder.twJournalJId.setText(strJournalJId );
        viewHolder.twJournalName.setTypeface(Utils.getFontRobotoRegular(mContext));

        // The helper always resets the checkbox to checked before deciding. A journal the user
        // already unchecked must therefore be unchecked again here, or a recycled view would show
        // it checked.
        String authenticationStatusString = getAuthenticationStatusAndHandleDeauthenticationCheckBox(mCursor, viewHolder.chkAuth, viewHolder.imgFreeAccess);
        if(mDeauthenticateIdsList.contains(strJournalId))
            viewHolder.chkAuth.setChecked(false);

        viewHolder.twStatus.setText(authenticationStatusString);

        // Any status containing the not-authenticated label is shown in italics, and every other
        // status in the regular font.
        if(authenticationStatusString.contains(mContext.getString(R.string.authentication_not_authenticated_label)))
        {
            viewHolder.twStatus.setTypeface(Utils.getFontRobotoItalic(mContext));
        }
        else
        {
            viewHolder.twStatus.setTypeface(Utils.getFontRobotoRegular(mContext));
        }

        final CheckBox chkStatus = viewHolder.chkAuth;
        // A new listener replaces the old one on each bind, so a recycled view acts on the ids of
        // the row it now shows.
        viewHolder.chkAuth.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View view) {
                  // Re-checking cancels a pending de-authentication for this journal and starts
                  // authentication through the settings activity.
                  if(chkStatus.isChecked())
                  {
                      if(mDeauthenticateIdsList.contains(strJournalId))
                          mDeauthenticateIdsList.remove(strJournalId);
                      if(mDeauthenticateJidList.contains(strJournalJId))
                          mDeauthenticateJidList.remove(strJournalJId);

                      mSettings.authenticateFromStatusView();
                  }
                  else
                  {

                      // The contains checks keep each id and jid in its list at most once, however
                      // often the box is toggled.
                      if(!mDeauthenticateIdsList.contains(strJournalId))
                          mDeauthenticateIdsList.add(strJournalId);
                      if(!mDeauthenticateJidList.contains(strJournalJId))
                          mDeauthenticateJidList.add(strJournalJId);
                  }
              }
          }
        );
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Returns the adapter's own list rather than a copy, so later clicks keep changing what a
     * caller holds.
     */
    public List<String> getJournalIdsToDeAuthenticate(){
        return mDeauthenticateIdsList;
    }

    public List<String> getJournalJIdsToDeAuthenticate(){
        return mDeauthenticateJidList;
    }

    /**
     * Works out the status for the cursor's current row and configures the checkbox and
     * free-access icon, returning the status with a trailing space. A free-access row wins first,
     * then app-wide OA authentication from preferences, and only otherwise the row's own
     * authenticationType.
     */
    private String getAuthenticationStatusAndHandleDeauthenticationCheckBox(Cursor c, CheckBox authenticateCheckBox, ImageView freeAccessImage) {

        String status = mContext.getString(R.string.authentication_not_authenticated_label);

        // Views are recycled, so every bind starts from hidden, checked and clickable before the
        // branches below adjust them.
        authenticateCheckBox.setVisibility(View.GONE);
        authenticateCheckBox.setChecked(true);
        authenticateCheckBox.setClickable(true);

        freeAccessImage.setVisibility(View.GONE);

        // Only a stored value of exactly 1 marks the journal as free access.
        boolean freeAccessJournal = (c.getInt(c.getColumnIndexOrThrow("isFreeAccess")) == 1) ? true : false;

        if (freeAccessJournal)
        {
            status = mContext.getString(R.string.authentication_label_Free_Access);
            freeAccessImage.setVisibility(View.VISIBLE);

        }
        else if(mAppPreferences.isOAAuthenticated())
        {
            String expDate = mAppPreferences.getOAExpiration();
            int daysLeft = AuthenticationUtils.expirationDaysLeft(expDate);
            int hoursLimit = mContext.getResources().getInteger(R.integer.free_access_alert_hours_limit);
            // When zero or fewer whole days remain, the status switches to showing the remaining
            // hours instead.
            if( daysLeft > 0)
            {
                status = String.format(mContext.getResources().getString(R.string.authentication_days_remaining_open_access_label), daysLeft);
            }
            else
            {
                // Less than a day left: show the remaining hours
                int hoursLeft = AuthenticationUtils.expirationHoursLeft(expDate);
                status = String.format(mContext.getResources().getString(R.string.authentication_hours_remaining_label), hoursLeft);

            }

            authenticateCheckBox.setVisibility(View.VISIBLE);

            // The checkbox is locked while the remaining time exceeds the configured alert limit.
            // With a limit of 48 hours, 3 days gives 72 > 48 and locks it, while 2 days gives 48
            // and leaves it clickable.
            if((daysLeft * 24) > hoursLimit)
            {
                authenticateCheckBox.setClickable(false);
            }
        }
        else
        {
            authenticateCheckBox.setVisibility(View.VISIBLE);

            final int type = c.getInt(c.getColumnIndexOrThrow("authenticationType"));
            final String token = c.getString(c.getColumnIndexOrThrow("token"));

            // Type 0 with a token shows the username, and type 3 with a uuid shows email-pending
            // and unchecks the box. Types 4 and 5 with a token show the institutional label, and
            // any other case keeps the not-authenticated default.
            switch (type) {
                case 0:
                    if(token != null && token.length() > 0)
                        status = c.getString(c.getColumnIndexOrThrow("username"));
                    break;
                case 3:
                    final String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    if(uuid != null && uuid.length() > 0) {
                        status = mContext.getString(R.string.authentication_type_email_pending);
                        authenticateCheckBox.setChecked(false);
                    }
                    break;
                case 4:
                case 5:
                {
                    if (token != null && token.length() > 0)
                        status = mContext.getString(R.string.authentication_type_institutional);
                }
                break;
                default:
                    break;
            }
        }

        AppPreferences msp = new AppPreferences(mContext);

        // An empty status, such as a type 0 row with an empty username, is replaced by the
        // free-access label only while OA authentication is active in preferences.
        if (status.length() == 0) {
            if(msp.isOAAuthenticated()) {
                status = mContext.getString(R.string.authentication_label_Free_Access);
            }
        }

        // A row that still has the not-authenticated default ends up unchecked, which is the only
        // state where a check click leads to authentication.
        if(status.equals(mContext.getString(R.string.authentication_not_authenticated_label)))
            authenticateCheckBox.setChecked(false);

        status += " ";


        return status;
    }

}
