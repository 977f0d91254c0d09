/*
 * Binds each string of the given list to the text of a built-in simple_list_item_1 row. The
 * adapter keeps the caller's list itself, so it must stay in step with the change notifications
 * the adapter is sent.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists the names of the files about to be sent, one row each.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

  private final List<String> fileNames;

  public AttachmentAdapter(List<String> fileNames) {
    this.fileNames = fileNames;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The row is inflated against the parent for its layout params but not attached, because
    // RecyclerView attaches it itself.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(android.R.layout.simple_list_item_1, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    holder.name.setText(fileNames.get(position));
  }

  @Override
  public int getItemCount() {
    return fileNames.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView name;

    ViewHolder(View itemView) {
      super(itemView);
      // text1 is the TextView id inside simple_list_item_1.
      name = itemView.findViewById(android.R.id.text1);
    }
  }
}
