/*
 * Shows a user profile as one list: a header row with rank and theme progress, one row per
 * feedback entry, and a logout row at the end. The row index decides the kind of row. Row 0 is the
 * header, rows 1 to feedback.size() are feedback entries at index position - 1, and row
 * feedback.size() + 1 is logout. getView, getItem and getItemViewType all repeat this mapping. The
 * logout button forwards taps to the hosting activity's onLogoutTapped. The list stays empty until
 * setProfile is called.
 */
package nl.obleza.sprekendnederland.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.app.ProfileActivity;
import nl.obleza.sprekendnederland.model.Profile;

public class ProfileAdapter extends BaseAdapter {
	private static final String TAG = ProfileAdapter.class.getName();

	private final Context context;
	private final Activity activity;
	private Profile profile;

	public ProfileAdapter(final Context context, final Activity activity) {
		super();

		this.context = context;
		// Must be a ProfileActivity, because the logout listener casts it to that type when the
		// button is tapped.
		this.activity = activity;
	}

	public void setProfile(final Profile profile) {
		this.profile = profile;
	}

	@Override
	public View getView(final int position, View result, final ViewGroup parent) {
		if (result == null) {
			ViewHolder vh;

			if (position == 0) {
				result = LayoutInflater.from(this.context).inflate(R.layout.list_item_profile_header, parent, false);

				// Each row kind gets its own ViewHolder subclass. The cast in the fill step below
				// depends on a recycled view having been inflated for the same kind of row.
				vh = new HeaderViewHolder();
				((HeaderViewHolder) vh).rankTextView = (TextView) result.findViewById(R.id.list_item_profile_header_rank_textview);
				((HeaderViewHolder) vh).progressTextView = (TextView) result.findViewById(R.id.list_item_profile_header_progress_textview);
			} else if (position == this.profile.feedback.size() + 1) {
				result = LayoutInflater.from(this.context).inflate(R.layout.list_item_profile_logout, parent, false);

				vh = new LogoutViewHolder();
				((LogoutViewHolder) vh).logoutButton = (Button) result.findViewById(R.id.list_item_profile_logout_button);
				((LogoutViewHolder) vh).logoutButton.setOnClickListener(this.onLogoutClickListener);
				((LogoutViewHolder) vh).loggedInTextView = (TextView) result.findViewById(R.id.list_item_profile_logout_text);
			} else {
				result = LayoutInflater.from(this.context).inflate(R.layout.list_item_profile_feedback, parent, false);

				vh = new FeedbackViewHolder();
				((FeedbackViewHolder) vh).feedbackTextView = (TextView) result.findViewById(R.id.list_item_drawer_title);
			}

			result.setTag(vh);
		}

		// Binding runs for both fresh and recycled views, so it repeats the position test instead
		// of relying on the branch that inflated the view.
		if (position == 0) {
			final HeaderViewHolder vh = (HeaderViewHolder) result.getTag();

			vh.rankTextView.setText("rank: " + this.profile.rank);

			// Both numbers are shown one higher than stored. For example, a themeProgress of 2.4
			// rounds to 2 and is shown as round 3.
			vh.progressTextView.setText("je bent bij ronde " + (Math.round(this.profile.themeProgress) + 1L) + " van " + (this.profile.totalThemes + 1));
		}
		else if (position == this.profile.feedback.size() + 1) {
			final LogoutViewHolder vh = (LogoutViewHolder) result.getTag();

			vh.loggedInTextView.setText("ingelogd als " + this.profile.email);
		}
		else {
			final FeedbackViewHolder vh = (FeedbackViewHolder) result.getTag();

			vh.feedbackTextView.setText(this.profile.feedback.get(position - 1).feedback);
		}

		return result;
	}

	private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			((ProfileActivity) ProfileAdapter.this.activity).onLogoutTapped(v);
		}
	};

	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	@Override
	public int getCount() {
		// Adds two rows, one for the header and one for logout. With three feedback entries the
		// count is 5 and the logout row sits at position 4. Without a profile the count is 0, so
		// the other methods are never asked to read a null profile.
		return (this.profile != null) ? this.profile.feedback.size() + 2 : 0;
	}

	@Override
	public Object getItem(final int position) {
		// The header and logout rows both return the whole profile, while feedback rows return
		// their single entry.
		return (position == 0) ? this.profile : (position == this.profile.feedback.size() + 1) ? this.profile : this.profile.feedback.get(position - 1);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	static class FeedbackViewHolder extends ViewHolder {
		public TextView feedbackTextView;
	}

	static class HeaderViewHolder extends ViewHolder {
		public TextView rankTextView;
		public TextView progressTextView;
	}

	static class LogoutViewHolder extends ViewHolder {
		public Button logoutButton;
		public TextView loggedInTextView;
	}

	static class ViewHolder {
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(final int position) {
		// Type ids are 0 for the header, 1 for feedback and 2 for logout. They must stay below
		// getViewTypeCount's 3 and match getView's branches, or a recycled view's tag would be
		// cast to the wrong holder.
		return (position == 0) ? 0 : (position == this.profile.feedback.size() + 1) ? 2 : 1;
	}
}
