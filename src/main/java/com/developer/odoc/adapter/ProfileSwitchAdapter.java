/*
 * Shows family members in a RecyclerView, one row each with name, profile picture and a check mark
 * on the member whose PatientId matches the selected id. doRefresh stores a new selected id and
 * rebinds every row. Row taps go from MyViewHolder.onClick through onItemHolderClick to an
 * AdapterView.OnItemClickListener, if one has been set.
 */
package com.developer.odoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.developer.odoc.Model.FamilyMemeberListResponse;
import com.developer.odoc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfileSwitchAdapter extends RecyclerView.Adapter<ProfileSwitchAdapter.MyViewHolder> {

    private List<FamilyMemeberListResponse.FamilymemberLists> familyMemberList;

    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Compared against each member's PatientId; until doRefresh is called it holds the int default
     * 0.
     */
    int familyMemberId;
    private Context context;

    public ProfileSwitchAdapter(Context context, List<FamilyMemeberListResponse.FamilymemberLists> familyMemberList) {
        this.familyMemberList = familyMemberList;
        this.context = context;
    }

    /**
     * The whole list is rebound because both the previously checked row and the newly selected row
     * change their check mark.
     */
    public void doRefresh(int memberId) {
        familyMemberId = memberId;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    public void onItemHolderClick(ProfileSwitchAdapter.MyViewHolder itemHolder) {
        if (onItemClickListener != null) {
            // The parent argument is always null, so listeners have only the row view, position
            // and id to go on. getAdapterPosition can be RecyclerView.NO_POSITION while the row is
            // being removed or an update is pending.
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    @Override
    public ProfileSwitchAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_switch_list_row, parent, false);
        return new ProfileSwitchAdapter.MyViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(ProfileSwitchAdapter.MyViewHolder holder, int position) {

        FamilyMemeberListResponse.FamilymemberLists familyMember = familyMemberList.get(position);

        holder.tv_name.setText(familyMember.Name);

        // Example: with familyMemberId 12, only a member with PatientId 12 shows iv_check. Every
        // other row is set to GONE, so a recycled holder drops a check mark left over from its
        // previous row.
        if (familyMember.PatientId == familyMemberId) {
            holder.iv_check.setVisibility(View.VISIBLE);
        } else holder.iv_check.setVisibility(View.GONE);

        // The default user drawable shows in the circle until the picture loads.
        Glide.with(context).asBitmap().load(familyMember.ProfilePicture).placeholder(R.drawable.ic_default_user).centerCrop().into(holder.iv_profile);
    }

    @Override
    public int getItemCount() {
        return familyMemberList.size();
    }

    /**
     * Holds the bound row views and forwards clicks on the whole row to the owning adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ProfileSwitchAdapter mAdapter;

        @BindView(R.id.iv_check)
        ImageView iv_check;
        @BindView(R.id.iv_profile)
        CircleImageView iv_profile;
        @BindView(R.id.tv_name)
        TextView tv_name;

        public MyViewHolder(View view, ProfileSwitchAdapter adapter) {
            super(view);
            mAdapter = adapter;
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(ProfileSwitchAdapter.MyViewHolder.this);
        }
    }
}
