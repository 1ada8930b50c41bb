/*
 * Feeds a RecyclerView with one course header followed by one row per episode from a CourseData.
 * Adapter position 0 is always the header and position p of 1 or more maps to episode index p − 1,
 * so the item count is the episode count plus one. Each bind clears a recycled row, then fills it
 * from the episode preview, choosing active, enabled or locked styling and drawing the numbered
 * line that links it to its neighbours. Clicks go out through Listener with zero-based episode
 * indices, and images are fetched on every bind through DownloadImageTask.
 */
package com.alralia.alralia.modules.episodes.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alralia.alralia.R;
import com.alralia.alralia.helpers.UIHelper;
import com.alralia.alralia.modules.episodes.component.EpisodeProgressIconsView;
import com.alralia.alralia.modules.episodes.component.EpisodeRowBackground;
import com.alralia.alralia.networking.DownloadImageTask;
import com.alralia.alralia.networking.model.episodes.CourseData;
import com.alralia.alralia.networking.model.episodes.EpisodePreview;
import com.alralia.alralia.networking.model.episodes.EpisodePreviewProgress;

public class EpisodesViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_ITEM = 1;


  private final Listener listener;
  /**
   * Replaced wholesale by updateData; every bind reads the episode list and the next-episode
   * position from it.
   */
  private CourseData mData;

  public EpisodesViewAdapter(CourseData data, Listener listener) {
    mData = data;
    this.listener = listener;
  }

  public void updateData(CourseData data) {
    mData = data;
    // A full refresh rebinds every visible row, header included, so a changed next-episode
    // position or availability shows at once.
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    if (viewType == TYPE_HEADER) {
      View view = inflater.inflate(R.layout.episodes_recycler_header, parent, false);
      return new HeaderViewHolder(view);
    } else {
      View view = inflater.inflate(R.layout.episodes_recycle_row_v2, parent, false);
      return new ItemViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof ItemViewHolder) {
      // Shifts past the header: adapter position 3 is episode index 2.
      int itemIndex = position - 1;
      ItemViewHolder itemViewHolder = ((ItemViewHolder) viewHolder);
      // Rows are recycled, so the previous episode's image, text, progress icons and styling are
      // cleared before the new ones are applied.
      itemViewHolder.reset();
      // The row whose index equals the course's next-episode position gets the active background
      // and the visible next button.
      itemViewHolder.initialize(mData.getEpisodes().get(itemIndex), itemIndex, itemIndex == mData.getNextEpisodePosition());

      boolean episodeIsAvailable = mData.getEpisodes().get(itemIndex).getAvailable();
      // The second operand reads get(position), which is index itemIndex + 1, the following
      // episode; the first operand stops it at the last row, e.g. with three episodes position 3
      // gives itemIndex 2, the check 2 < 2 fails and get(3) is never evaluated.
      boolean nextEpisodeIsAvailable = itemIndex < (mData.getEpisodes().size() - 1) && mData.getEpisodes().get(position).getAvailable();
      // The adapter position doubles as the one-based number shown in the badge, so episode index
      // 0 shows 1.
      itemViewHolder.configureNumericLine(
          position,
          itemIndex == 0,
          itemIndex == mData.getEpisodes().size() - 1,
          episodeIsAvailable, nextEpisodeIsAvailable);
    }
    if (viewHolder instanceof HeaderViewHolder) {
      ((HeaderViewHolder) viewHolder).initialize(mData);
    }
  }

  @Override
  public int getItemCount() {
    // One extra slot for the header; an empty episode list still yields the header alone.
    return mData.getEpisodes().size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return TYPE_HEADER;
    }
    return TYPE_ITEM;
  }


  private class ItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView episodePoster;
    private final TextView episodeTitle;
    private final TextView episodeDuration;
    private final EpisodeRowBackground rowBackground;
    private final EpisodeProgressIconsView progressIconsView;
    private final View nextButton;

    public ItemViewHolder(View itemView) {
      super(itemView);
      rowBackground = itemView.findViewById(R.id.activeEpisodeBackground);
      progressIconsView = itemView.findViewById(R.id.progressContainer);

      episodePoster = itemView.findViewById(R.id.episodePoster);
      episodeTitle = itemView.findViewById(R.id.episodeTitle);
      episodeDuration = itemView.findViewById(R.id.episodeDuration);
      nextButton = itemView.findViewById(R.id.nextButton);
    }

    public void reset() {
      // Without a context nothing is cleared and the row keeps its previous content.
      if (itemView.getContext() == null) {
        return;
      }
      // Rows start disabled; initialize re-enables them at its end for both available and locked
      // episodes.
      itemView.setEnabled(false);
      rowBackground.showDisabled();
      progressIconsView.clean();
      episodePoster.setImageResource(0);
      episodeTitle.setText("");
      episodeDuration.setText("");
      episodeTitle.setTextColor(itemView.getContext().getColor(R.color.text_label04));
      itemView.setEnabled(false);
    }

    public void initialize(EpisodePreview episodePreview, int itemIndex, boolean isActive) {
      // Available episodes get rows that open the episode; locked ones report to onLockedItemClick
      // and keep the dim title color set in reset.
      if (episodePreview.getAvailable()) {
        if (isActive) {
          rowBackground.showActive();
        } else {
          rowBackground.showEnabled();
        }
        EpisodePreviewProgress episodePreviewProgress = episodePreview.getProgress();
        // No progress record yet means all progress icons are shown inactive.
        if (episodePreviewProgress == null) {
          progressIconsView.activate(false, null, false, false);
        } else {
          Integer oscarQuality = null;
          if (episodePreviewProgress.getOscarQuality() != null) {
            oscarQuality = episodePreviewProgress.getOscarQuality().intValue();
          }
          // The oscar score is passed as an int or null, training and pronunciation count as done
          // when a quality exists, and tips count as done once passed reaches the episode's tips
          // count, e.g. 3 of 3.
          progressIconsView.activate(episodePreviewProgress.getTrainingQuality() != null, oscarQuality, episodePreviewProgress.getPronunciationQuality() != null, episodePreviewProgress.getTipsPassed() >= episodePreview.getTipsCount());
        }
        if (itemView.getContext() != null) {
          episodeTitle.setTextColor(itemView.getContext().getColor(R.color.text_label01));
        }
        itemView.setOnClickListener(view -> listener.onClick(itemIndex));
        nextButton.setVisibility(isActive ? View.VISIBLE : View.GONE);
      } else {
        rowBackground.showDisabled();
        itemView.setOnClickListener(v -> {
          listener.onLockedItemClick(itemIndex, episodePreview.getName());
        });
        nextButton.setVisibility(View.GONE);
      }
      itemView.setEnabled(true);
      DownloadImageTask coverTask = new DownloadImageTask(episodePoster);
      coverTask.execute(episodePreview.getCover(), null);
      episodeTitle.setText(episodePreview.getName());
      // Duration is rounded to whole seconds, formatted as minutes and seconds, then followed by
      // the localized short minutes word.
      episodeDuration.setText(UIHelper.formatSecondsTo_mm_ss(Math.round(episodePreview.getDuration())) + " " + itemView.getResources().getString(R.string.common_minutes_short));
      // Tips icons are enabled only when the episode has at least one tip.
      progressIconsView.setTipsAreAvailable(episodePreview.getTipsCount() > 0);
    }

    /**
     * Draws the vertical line above and below the numbered badge: the top segment follows this
     * episode's availability and the bottom one the next episode's, so the segment between an
     * unlocked and a locked episode gets the plain color.
     */
    public void configureNumericLine(int episodeNumber,
                                     boolean isFirst,
                                     boolean isLast,
                                     boolean isAvailable,
                                     boolean isNextAvailable) {
      TextView horizontalLabel = itemView.findViewById(R.id.numericLabel);
      View topNumericLine = itemView.findViewById(R.id.topNumericLine);
      View bottomNumericLine = itemView.findViewById(R.id.bottomNumericLine);

      // The first row has nothing above and the last nothing below, so those segments are removed;
      // a single-episode list shows neither.
      if (isFirst) {
        topNumericLine.setVisibility(View.GONE);
      } else {
        topNumericLine.setVisibility(View.VISIBLE);
      }
      if (isLast) {
        bottomNumericLine.setVisibility(View.GONE);
      } else {
        bottomNumericLine.setVisibility(View.VISIBLE);
      }

      if (isAvailable) {
        topNumericLine.setBackgroundResource(R.drawable.ic_border_gradient);
        horizontalLabel.setBackgroundResource(R.drawable.ic_episode_unlocked);
        horizontalLabel.setText(String.valueOf(episodeNumber));
      } else {
        topNumericLine.setBackgroundResource(R.color.interface_int04);
        horizontalLabel.setBackgroundResource(R.drawable.ic_episode_locked);
        horizontalLabel.setText("");
      }
      if (isNextAvailable) {
        bottomNumericLine.setBackgroundResource(R.drawable.ic_border_gradient);
      } else {
        bottomNumericLine.setBackgroundResource(R.color.interface_int04);
      }
    }
  }

  private class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final ImageView coursePoster;
    private final Button moreAboutCourseButton;
    private final ImageView courseTitleImage;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      coursePoster = itemView.findViewById(R.id.coursePoster);
      moreAboutCourseButton = itemView.findViewById(R.id.moreAboutCourseButton);
      courseTitleImage = itemView.findViewById(R.id.courseTitleImage);
    }

    /**
     * Reloads the course cover and title artwork on every header bind; the button reports to
     * onMoreClick without arguments.
     */
    public void initialize(CourseData data) {
      DownloadImageTask courseCoverHttpTask = new DownloadImageTask(coursePoster);
      courseCoverHttpTask.execute(data.getOverviewCoverImage_375_280(), null);

      DownloadImageTask courseTitleHttpTask = new DownloadImageTask(courseTitleImage);
      courseTitleHttpTask.execute(data.getOverviewTitleImage_280_120(), null);

      moreAboutCourseButton.setOnClickListener(view -> listener.onMoreClick());
    }
  }

  /**
   * Callbacks from rows and the header; the positions passed are zero-based episode indices, not
   * adapter positions.
   */
  public interface Listener {

    void onClick(int position);

    void onLockedItemClick(int position, String episodeName);

    void onMoreClick();
  }
}
