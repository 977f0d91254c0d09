/*
 * RecyclerView adapter that lists family members from family_mem_list_row. Each row shows the
 * name, the profile picture or a default icon, and an admin label and check mark when the member
 * is an admin. Tapping a row opens ProfileActivity for that member. The activity passed in scopes
 * Glide loads and starts the profile screen.
 */
package com.developer.odoc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.developer.odoc.Model.FamilyMemeberListResponse;
import com.developer.odoc.R;
import com.developer.odoc.drawer.ProfileActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FamilyMemberAdapter  extends RecyclerView.Adapter<FamilyMemberAdapter.MyViewHolder> {

    private List<FamilyMemeberListResponse.FamilymemberLists> familyMemberList;
    /**
     * Needed both as the Glide scope and to call startActivity without a new-task flag.
     */
    Activity activity;

    public FamilyMemberAdapter(Activity activity, List<FamilyMemeberListResponse.FamilymemberLists> familyMemberList) {
        this.familyMemberList = familyMemberList;
        this.activity = activity;
    }

    @Override
    public FamilyMemberAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_mem_list_row, parent, false);

        return new FamilyMemberAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FamilyMemberAdapter.MyViewHolder holder, final int position) {

        final FamilyMemeberListResponse.FamilymemberLists member = familyMemberList.get(position);
        holder.tv_name.setText(member.Name);
        // The label and the check mark follow the same flag, so they always appear or hide
        // together.
        holder.tv_admin_title.setVisibility(member.IsAdmin ? View.VISIBLE : View.GONE);
        holder.iv_isadmincheck.setVisibility(member.IsAdmin ? View.VISIBLE : View.GONE);

        // A null or empty URL skips Glide and sets the default icon directly, so a recycled row
        // does not keep another member's picture.
        if (member.ProfilePicture != null && !member.ProfilePicture.equalsIgnoreCase("")){

            Glide.with(activity).asBitmap()
                    .load(member.ProfilePicture)
                    .placeholder(R.drawable.ic_default_user)
                    .centerCrop()
                    .into(holder.iv_profile);

        }else {
            holder.iv_profile.setImageResource(R.drawable.ic_default_user);
        }

        // The listener is replaced on each bind and captures this row's member, so a click opens
        // the member now shown, even after recycling.
        holder.ll_contain.setOnClickListener(view -> {

            Intent intent = new Intent(activity,ProfileActivity.class);
            // The receiving screen reads the member under the key "PatientId".
            intent.putExtra("PatientId",member.PatientId);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return familyMemberList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_admin_title)
        TextView tv_admin_title;
        @BindView(R.id.iv_profile)
        CircleImageView iv_profile;
        @BindView(R.id.iv_isadmincheck)
        ImageView iv_isadmincheck;
        @BindView(R.id.iv_info)
        ImageView iv_info;
        @BindView(R.id.ll_contain)
        LinearLayout ll_contain;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
