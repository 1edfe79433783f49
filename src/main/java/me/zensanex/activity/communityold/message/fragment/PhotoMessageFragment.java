package me.zensanex.activity.communityold.message.fragment;

import android.os.Bundle;

import me.zensanex.activity.communityold.datasource.message.MessageDataSource;
import me.zensanex.activity.communityold.datasource.message.PhotoMessageAdapter;
import me.zensanex.api.community.ZensanexCommunityTopic;

/**
 * Messages of a photo topic (type 10). Each message is shown as a single photo entry without a
 * reply thread under it.
 */
public class PhotoMessageFragment extends MessageFragment {

    public static PhotoMessageFragment newInstance(ZensanexCommunityTopic topic) {
        PhotoMessageFragment fragment = new PhotoMessageFragment();

        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void createDataSource() {
        dataSource = new MessageDataSource(this, parentActivity, topic);
        dataSource.adapter = new PhotoMessageAdapter(this, parentActivity);
        dataSource.readMessage(topic, null);
    }
}
