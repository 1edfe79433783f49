/*
 * Adapter for a challenge list. Each row is a ChallengeView bound to one post from the
 * ZensanexChallenges it holds, and one type value (MINE or MORE) applies to every row.
 * updateChallenges replaces the data and redraws the list.
 */
package me.zensanex.activity.challenges;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import me.zensanex.api.challenge.ZensanexChallenges;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.util.AppUtil;

public class ChallengesListAdapter extends BaseAdapter {

	private ZensanexChallenges challenges;
	private int type;

	public ChallengesListAdapter(int type, ZensanexChallenges challenges) {
		// challenges must be non-null before the list asks for its count, because getCount reads
		// its post list directly.
		this.challenges = challenges;
		this.type = type;
	}

	/**
	 * Changing the type does not refresh the list; rows pick up the new type only when they are
	 * next bound.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void updateChallenges(ZensanexChallenges challenges) {
		this.challenges = challenges;
		// The new data is stored first and the main-thread check comes after, so a call from
		// another thread still swaps the data before it fails.
		AppUtil.crashOnNotMainThread();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return challenges.getPostList().size();
	}

	@Override
	public ZensanexStreamPost getItem(int position) {
		return challenges.getPostList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not follow a post when the list is updated.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ZensanexStreamPost item = getItem(position);
		ChallengeView view1;
		if (view == null) {
			view1 = new ChallengeView(parent.getContext());
		} else {
			// Reused views are cast to ChallengeView, so this adapter only works when every view
			// it gets back is one it created.
			view1 = (ChallengeView) view;
		}
		view1.bindData(item, this.type, challenges.getDateUtc());
		return view1;
	}

}
