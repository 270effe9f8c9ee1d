/*
 * Binds a list of UserData records to inbox rows in a RecyclerView, filling each row with the
 * user's names, profile, balance and a status image plus letter chosen from the expiration, online
 * and traffic flags. Selection is kept as a set of positions in a SparseBooleanArray: the host
 * calls toggleSelection or clearSelections, the adapter notifies the RecyclerView, and the rebind
 * then shows either the checked layout or the avatar layout for each row. Taps and long taps on a
 * row go to an optional OnClickListener along with the bound user and its position. The host can
 * read back the selected positions, their count, or an item by index.
 */
package com.braledor.easy_net_seller.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.braledor.easy_net_seller.Models.UserData;
import com.braledor.easy_net_seller.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterListInbox extends RecyclerView.Adapter<AdapterListInbox.ViewHolder> {

    /**
     * Held by reference, so removals through removeData also change the caller's list.
     */
    private List<UserData> items;
    /**
     * A position is a key only while selected, because deselecting deletes the key rather than
     * storing false, so size() is the selected count.
     */
    private SparseBooleanArray selected_items;
    /**
     * Last position passed to toggleSelection, or -1 when there is none; it goes back to -1 once
     * that row is rebound or any item is removed.
     */
    private int current_selected_idx = -1;
    private OnClickListener onClickListener = null;

    private View mView;

    /**
     * Both callbacks receive the tapped row view, the user bound to it, and the position captured
     * when the row was bound.
     */
    public interface OnClickListener {
        void onItemClick(View view, UserData obj, int pos);

        void onItemLongClick(View view, UserData obj, int pos);
    }

    public void setOnClickListener(final OnClickListener mItemClickListener) {
        this.onClickListener = mItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private TextView fName;
        private TextView txt_balance;
        private TextView profile_name;
        private ImageView image_status1;
        private TextView image_letter;
        private CircularImageView image;
        private ImageView image_status;
        private RelativeLayout lyt_checked;
        private RelativeLayout lyt_image;
        private View lyt_parent;

        ViewHolder(View v) {
            super(v);
            username = v.findViewById(R.id.usersList_username);
            fName = v.findViewById(R.id.usersList_name);
            txt_balance = v.findViewById(R.id.txt_balance);
            profile_name = v.findViewById(R.id.usersList_profile);
            image_status1 = v.findViewById(R.id.image_status1);
            image_letter = v.findViewById(R.id.image_letter);
            image = v.findViewById(R.id.image);
            image_status = v.findViewById(R.id.image_status);
            lyt_checked = v.findViewById(R.id.lyt_checked);
            lyt_image = v.findViewById(R.id.lyt_image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            mView = v;
        }
    }

    public AdapterListInbox(Context context, List<UserData> items) {
        this.items = items;
        selected_items = new SparseBooleanArray();
    }

    @Override
    public AdapterListInbox.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox, parent, false);
        return new AdapterListInbox.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final UserData user = items.get(position);
        holder.username.setText(user.getUsername());
        holder.profile_name.setText(user.getProfileDetails().getName());
        // A missing name concatenates as the text null. Both missing gives "null null", which
        // shows as "empty". "Sam null" loses " null" and becomes "Sam", and "null Sam" loses "null
        // " and becomes "Sam".
        String result = user.getFirstname() + " " + user.getLastname();
        if (result.equals("null null")) {
            result = "empty";
        } else {
            result = result.replaceAll("null ", "").replaceAll(" null", "");
        }
        holder.fName.setText(result);
        holder.txt_balance.setText(user.getBalance());

        // Each branch picks the image and letter from four cases. Online with traffic and online
        // without traffic both show O, and offline without traffic shows T. The remaining case,
        // offline with traffic, shows A here and E in the else branch, which also uses the orange
        // images.
        if (user.getStatus().getExpiration()) {
            if (user.getOnlineStatus() == 1 && user.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.g_b_b);
                holder.image_letter.setText("O");
            }
            else if (user.getOnlineStatus() == 1 && !user.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.g_b_y);
                holder.image_letter.setText("O");
            }
            else if (user.getOnlineStatus() != 1 && !user.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.g_y_y);
                holder.image_letter.setText("T");
            }
            else {
                holder.image_status1.setImageResource(R.drawable.g);
                holder.image_letter.setText("A");
            }

        } else {

            if (user.getOnlineStatus() == 1 && user.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.orange_blue);
                holder.image_letter.setText("O");
            } else if (user.getOnlineStatus() == 1 && !user.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.orange_blue_yellow);
                holder.image_letter.setText("O");
            } else if (user.getOnlineStatus() != 1 && !user.getStatus().getTraffic()) {
                holder.image_status1.setImageResource(R.drawable.orange_yellow_yellow);
                holder.image_letter.setText("T");
            } else {
                holder.image_status1.setImageResource(R.drawable.orange_circle);
                holder.image_letter.setText("E");
            }
        }

        // Activated state follows the selection set, and defaults to false for positions that were
        // never selected.
        holder.lyt_parent.setActivated(selected_items.get(position, false));

        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener == null) return;
                onClickListener.onItemClick(v, user, position);
            }
        });

        holder.lyt_parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener, returning false leaves the long press unconsumed; after the
                // callback runs, returning true consumes it.
                if (onClickListener == null) return false;
                onClickListener.onItemLongClick(v, user, position);
                return true;
            }
        });

        toggleCheckedIcon(holder, position);
    }

    /**
     * A selected position shows the checked layout instead of the avatar, and an unselected one
     * shows the reverse. Either way, current_selected_idx is cleared when this is the row last
     * toggled.
     */
    private void toggleCheckedIcon(ViewHolder holder, int position) {
        if (selected_items.get(position, false)) {
            holder.lyt_image.setVisibility(View.GONE);
            holder.lyt_checked.setVisibility(View.VISIBLE);
            if (current_selected_idx == position) resetCurrentIndex();
        } else {
            holder.lyt_checked.setVisibility(View.GONE);
            holder.lyt_image.setVisibility(View.VISIBLE);
            if (current_selected_idx == position) resetCurrentIndex();
        }

    }

    public UserData getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Flips membership, so toggling 3 twice adds key 3 and then deletes it. notifyItemChanged
     * rebinds only that row, which updates its checked icon and activated state.
     */
    public void toggleSelection(int pos) {
        current_selected_idx = pos;
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Rebinds every row, since any of them may have been showing the checked layout.
     */
    public void clearSelections() {
        selected_items.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * Positions come out in ascending order because SparseBooleanArray keeps its keys sorted;
     * toggling 5 and then 2 yields [2, 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(selected_items.keyAt(i));
        }
        return items;
    }

    /**
     * Removes the item from the backing list it shares with the caller and clears the current
     * index.
     */
    public void removeData(int position) {
        items.remove(position);
        resetCurrentIndex();
    }

    private void resetCurrentIndex() {
        current_selected_idx = -1;
    }

}
