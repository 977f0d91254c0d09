// Stand-in for chatkit's MessagesListAdapter (com.github.stfalcon:chatkit, not served): a RecyclerView adapter
// over the messages, newest first, with a day header above each day's messages. It builds the app's holders
// through MessageHolders and binds them; a long press selects a message for copy and delete.
package com.stfalcon.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> messages = new ArrayList<>();
    private final List<Object> rows = new ArrayList<>();
    private final Set<MESSAGE> selected = Collections.newSetFromMap(new IdentityHashMap<>());
    private OnLoadMoreListener loadMoreListener;
    private DateFormatter.Formatter dateHeadersFormatter;
    private RecyclerView recyclerView;
    private int loadMoreRequestedAt = -1;
    private int page;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        changed();
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /** Replaces the message with id oldId; false when there is none. */
    public boolean update(String oldId, MESSAGE newMessage) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() != null && messages.get(i).getId().equals(oldId)) {
                if (selected.remove(messages.get(i))) selected.add(newMessage);
                messages.set(i, newMessage);
                changed();
                return true;
            }
        }
        return false;
    }

    public void clear() {
        messages.clear();
        selected.clear();
        loadMoreRequestedAt = -1;
        page = 0;
        changed();
    }

    public void deleteSelectedMessages() {
        messages.removeAll(selected);
        selected.clear();
        changed();
    }

    /** Copies the selected messages, one per line, newest first or oldest first when reverse is set. */
    public void copySelectedMessagesText(Context context, Formatter<MESSAGE> formatter, boolean reverse) {
        List<String> lines = new ArrayList<>();
        for (MESSAGE message : messages) {
            if (selected.contains(message)) lines.add(formatter != null ? formatter.format(message) : message.getText());
        }
        if (reverse) Collections.reverse(lines);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("messages", String.join("\n", lines)));
        unselectAllItems();
    }

    public void unselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
        notifyDataSetChanged();
    }

    private void changed() {
        rows.clear();
        for (int i = 0; i < messages.size(); i++) {
            rows.add(messages.get(i));
            Date day = messages.get(i).getCreatedAt();
            Date older = i + 1 < messages.size() ? messages.get(i + 1).getCreatedAt() : null;
            if (day != null && (older == null || !sameDay(day, older))) rows.add(day);
        }
        notifyDataSetChanged();
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance(), cb = Calendar.getInstance();
        ca.setTime(a);
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        return row instanceof Date ? MessageHolders.VIEW_TYPE_DATE_HEADER : holders.getViewType((MESSAGE) row, senderId);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.create(parent, viewType, imageLoader);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof MessageHolders.DateHeaderViewHolder) {
            ((MessageHolders.DateHeaderViewHolder) holder).formatter = dateHeadersFormatter;
            ((MessageHolders.DateHeaderViewHolder) holder).onBind((Date) row);
        } else {
            MESSAGE message = (MESSAGE) row;
            ((ViewHolder<MESSAGE>) holder).onBind(message);
            holder.itemView.setActivated(selected.contains(message));
            // A long press always toggles selection in this stub; in chatkit it does so only after
            // enableSelectionMode, and otherwise goes to the message long-click listener.
            holder.itemView.setOnLongClickListener(v -> {
                if (!selected.remove(message)) selected.add(message);
                notifyDataSetChanged();
                return true;
            });
        }
        // Reaching the oldest row asks the app for older messages, once per list size.
        if (position == rows.size() - 1 && loadMoreListener != null && loadMoreRequestedAt != messages.size()) {
            // This stub asks for older messages when the last row is bound; chatkit instead asks
            // from a scroll listener that its MessagesList adds in setAdapter.
            loadMoreRequestedAt = messages.size();
            int total = messages.size();
            holder.itemView.post(() -> loadMoreListener.onLoadMore(++page, total));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * This stub never calls this listener and has no enableSelectionMode to register one, unlike
     * chatkit, which reports each change in the selected count through it.
     */
    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }
}
