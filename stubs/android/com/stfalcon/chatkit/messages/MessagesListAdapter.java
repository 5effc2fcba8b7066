// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: shows messages newest
// first, outgoing ones (author id equal to senderId) on the right, with per-view click listeners,
// selection by long tap and a callback for loading older messages.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {
    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final Set<MESSAGE> selected = new HashSet<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager layoutManager;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        // Adds only the message row. ChatKit's adapter also inserts a date header row when the
        // message starts a new day.
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    void onScrolledToEnd() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(items.size() / 20, items.size());
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final MESSAGE message = items.get(position);
        boolean outgoing = message.getUser().getId().equals(senderId);
        LinearLayout row = (LinearLayout) holder.itemView;
        row.setGravity(outgoing ? Gravity.END : Gravity.START);
        row.setBackgroundColor(selected.contains(message) ? Color.LTGRAY : Color.TRANSPARENT);
        holder.text.setBackgroundColor(outgoing ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.rgb(0xEE, 0xEE, 0xEE));
        holder.avatar.setVisibility(outgoing ? View.GONE : View.VISIBLE);
        String imageUrl = message instanceof MessageContentType.Image ? ((MessageContentType.Image) message).getImageUrl() : null;
        if (imageUrl != null) {
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            imageLoader.loadImage(holder.image, imageUrl);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(message.getText());
        }
        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMessageViewClick(v, message);
                    }
                });
            }
        }
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener == null) {
                    return false;
                }
                // Only a long tap toggles selection in this stub. In ChatKit, a long tap turns on
                // selection mode, and from then on a plain tap also toggles a message.
                if (!selected.remove(message)) {
                    selected.add(message);
                }
                notifyDataSetChanged();
                selectionListener.onSelectionChanged(selected.size());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text;
        final ImageView image;

        MessageHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.messageUserAvatar);
            text = (TextView) itemView.findViewById(R.id.messageText);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
