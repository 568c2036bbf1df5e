/*
 * Binds Message objects to item_message_rv rows. Each holder finds the title, content and time
 * views once, when its row is created. onBindViewHolder then copies the message at the row's
 * position into those views.
 */
package com.selmerix.cmarket.adapter.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Message;

import java.util.List;

/**
 * Lists the user's messages, one per row, in the order the server gives them.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    /**
     * Holds the caller's list itself, not a copy; changing it later without notifying the adapter
     * leaves the rows stale.
     */
    private List<Message> mList;

    public MessageAdapter(List<Message> list) {
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_rv, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        Message message = mList.get(position);
        holder.mTitle.setText(message.getTitle());
        holder.mContent.setText(message.getContent());
        // The creation time is shown exactly as the server's string, with no formatting.
        holder.mTime.setText(message.getCreate_time());
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mContent;
        private TextView mTime;

        public MessageViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.title);
            mContent = view.findViewById(R.id.content);
            mTime = view.findViewById(R.id.times);
        }
    }
}
