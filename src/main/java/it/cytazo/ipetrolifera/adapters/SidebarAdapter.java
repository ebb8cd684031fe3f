/*
 * Drives the two-level sidebar menu. Group rows come from a string array resource, and each
 * group's children come from another array resource whose name is built from the group title and
 * the session's login state. Group and child rows are inflated fresh on every call rather than
 * recycled. One selected index is shared by both levels, with child positions offset by five, and
 * setSelectedIndex redraws the list through notifyDataSetChanged. A local broadcast receiver,
 * registered and unregistered by the host, refreshes the list and a header showing the logged-in
 * customer's id and first card number.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the main sidebar menu.
 *
 */
public class SidebarAdapter extends BaseExpandableListAdapter {
    private static final String TAG = SidebarAdapter.class.getSimpleName();

    private final Context mContext;
    /**
     * Shared by groups and children: a group is selected when this equals its position, and a
     * child at position p is selected when this equals p + 5.
     */
    private int mSelectedIndex = 0;

    public LayoutInflater mInflater;

    /**
     * Replaced in the constructor by a fixed-size list backed by the sidebar_menu_items array.
     */
    public List<String> mGroupItem = new ArrayList<String>();
    /**
     * Header view passed in by the host; refreshHeader shows or hides it and fills its id and card
     * fields.
     */
    private View mHeader;

    public SidebarAdapter(Context context, View header) {
        mContext = context;
        String[] strings = context.getResources().getStringArray(R.array.sidebar_menu_items);
        mGroupItem = Arrays.asList(strings);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeader = header;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so no background left by an earlier selection needs
        // clearing.
        View view = mInflater.inflate(R.layout.item_sidebar_child_menu_row, parent, false);

        // The child array's resource name is the group title lowercased with Italian locale rules,
        // with spaces turned into underscores and a login suffix added; for example, a title "My
        // Area" while logged out looks up the array my_area_logged_out.
        String parenName = mGroupItem.get(groupPosition).toLowerCase(Locale.ITALIAN).replaceAll(" ", "_");
        if(SessionDataManager.getInstance().isLogged()){
            parenName = parenName + "_logged_in";
        }
        else{
            parenName = parenName + "_logged_out";
        }
        Resources res = mContext.getResources();
        int resID = res.getIdentifier(parenName, "array", mContext.getPackageName());
        String [] child = res.getStringArray(resID);
        TextView menuText = (TextView) view.findViewById(R.id.menu_text);
        menuText.setPadding((int)mContext.getResources().getDimension(R.dimen.menu_child_left_margin), 0, 0, 0);
        menuText.setText(child[childPosition]);

        selectMenuChild(childPosition, menuText);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same name derivation as getChildView; when no array resource has that name the
        // identifier is 0 and the group reports no children.
        String parenName = mGroupItem.get(groupPosition).toLowerCase(Locale.ITALIAN).replaceAll(" ", "_");
        if(SessionDataManager.getInstance().isLogged()){
            parenName = parenName + "_logged_in";
        }
        else{
            parenName = parenName + "_logged_out";
        }
        Resources res = mContext.getResources();
        int resID = res.getIdentifier(parenName, "array", mContext.getPackageName());
        int result = 0;
        if(resID != 0){
            String [] child = res.getStringArray(resID);
            if(child != null){
                result = child.length;
            }
        }
        return result;
    }

    private void selectMenuChild(int childPosition, TextView menuText) {
        // Child positions are offset by 5 in the shared index, so a selected index of 7 highlights
        // the child at position 2 in every group that shows it.
        boolean selected =  (mSelectedIndex == childPosition + 5);

        if (selected) {
            Resources r = mContext.getResources();
            int bgColorId = R.color.sidebar_selected_item_background;
            menuText.setBackgroundColor(r.getColor(bgColorId));
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return mGroupItem.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = mGroupItem.get(groupPosition);

        // Like child rows, group rows ignore convertView and are inflated anew.
        View view = mInflater.inflate(R.layout.item_sidebar_menu_row, parent, false);
        view.setBackgroundColor(mContext.getResources().getColor(R.color.menu_group_item_bg));

        TextView menuText = (TextView) view.findViewById(R.id.menu_text);
        menuText.setText(title);

        boolean selected = (groupPosition == mSelectedIndex);
        int backgroundResId = selected ? R.color.sidebar_selected_item_background : android.R.color.transparent;
        Resources r = mContext.getResources();
        menuText.setBackgroundColor(r.getColor(backgroundResId));

        // Both icon arrays are indexed by group position and are recycled right after use, as
        // TypedArray requires.
        TypedArray icons = r.obtainTypedArray(R.array.sidebar_menu_icons);
        TypedArray iconsPressed = r.obtainTypedArray(R.array.sidebar_menu_icons_pressed);

        // A selected group gets the pressed icon and a check mark on the right; any other group
        // gets the normal icon and nothing on the right.
        int drawableId = selected ? iconsPressed.getResourceId(groupPosition, -1) : icons.getResourceId(groupPosition, -1);
        int rightDrawable = selected ? R.drawable.check_menu : 0;
        menuText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, rightDrawable, 0);

        icons.recycle();
        iconsPressed.recycle();

        //IP Premia icon color with up and down arrow icons
        if(groupPosition == 1){
            // Group 1 replaces the drawables set above with its own left icon and an arrow that
            // follows the expanded state, so it never shows the check mark.
            if (isExpanded){
                //Qui la colonna è aperta quindi freccia verso l'alto.
                menuText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ip_premia_orange, 0, R.drawable.ico_arrow_up_grey, 0);
            }
            else{
                //Qui la colonna è chiusa quindi freccia verso il basso.
                menuText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ip_premia_grey, 0, R.drawable.ico_arrow_down_grey, 0);
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is reported as 0, so ids are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Negative positions are logged and ignored; any other value is stored and the whole menu is
     * redrawn.
     */
    public void setSelectedIndex(int position) {
        Utils.d(TAG, TAG + " position: " + position);
        if (position < 0) {
            Utils.d(TAG, TAG + " position: " + position + " is not a valid, SKIP");
        } else {
            mSelectedIndex = position;
            notifyDataSetChanged();

        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }


    //Handler for menu header
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the registered action requeries the children, whose resource
            // names depend on login state, and rebuilds the header.
            notifyDataSetChanged();
            refreshHeader();
        }
    };

    /**
     * Reads customer data from the session's login response. When logged in the id is always
     * shown, and the card row appears only when at least one card exists, showing the first card's
     * number.
     */
    private void refreshHeader(){
        Log.d("test_", "creating menu header" + SessionDataManager.getInstance().isLogged());
        if(SessionDataManager.getInstance().isLogged()){
            mHeader.setVisibility(View.VISIBLE);
            TextView id_value = (TextView)mHeader.findViewById(R.id.menu_header_id_value);
            id_value.setText(SessionDataManager.getInstance().getLoginResponse().getCustomer().getCustomerId()); // Id

            TextView cards_value = (TextView)mHeader.findViewById(R.id.menu_header_card_number_value);
            if(SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards() == null
                    || SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards().size() == 0){
                cards_value.setVisibility(View.GONE);
                TextView labelCard = (TextView)mHeader.findViewById(R.id.card_number_label);
                labelCard.setVisibility(View.GONE);
            }
            else{
                cards_value.setVisibility(View.VISIBLE);
                mHeader.findViewById(R.id.card_number_label).setVisibility(View.VISIBLE);
                cards_value.setText(SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards().get(0).getCardNumber()); // Cards
            }
        }
        else{
            mHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Registers on the application context's local broadcast manager for the ".EVENT_REFRESH_MENU"
     * action; pair each call with unregisterRefreshReceiver, which removes the same receiver
     * instance.
     */
    public void registerRefreshReceiver(){
        LocalBroadcastManager.getInstance(ApiApplication.getContext()).registerReceiver(
                mMessageReceiver, new IntentFilter(".EVENT_REFRESH_MENU"));
    }

    public void unregisterRefreshReceiver(){
        LocalBroadcastManager.getInstance(ApiApplication.getContext()).unregisterReceiver(mMessageReceiver);
    }
}
