package com.drasatia.map.views;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.drasatia.map.views.model.Message;
import com.drasatia.map.views.utils.AppUtils;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * Base of the chat screen: the message adapter, the image loader for image messages, and what
 * selecting messages and scrolling back do.
 */
public abstract class BaseMessagesActivity extends AppCompatActivity
        implements MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener {
    protected MessagesListAdapter<Message> messagesAdapter;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                imageView.setImageURI(Uri.parse(url));
            }
        };
    }

    @Override
    public void onSelectionChanged(int count) {
        AppUtils.showToast(this, count + " selected", false);
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // The chat server keeps no history, so there are no older messages to load.
    }
}
