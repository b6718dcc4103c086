/*
 * A RecyclerView adapter that lists audio tracks, optionally preceded by a "no audio" row at
 * position 0. Tapping a row reports the track, or null for the "no audio" row, through
 * AudioActionListener. Tapping a row's play icon toggles a preview. A static current holder and a
 * single static countdown timer link the click handlers to the static helpers. startTimer counts a
 * ring down once per second on the current row, while resetTimer and pauseAudio cancel it and
 * restore the idle look. setListener must be called before a play icon is tapped, as that handler
 * calls the listener without a null check.
 */
package com.selvanor.app.ui.contest.addvideo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.model.Audio;
import com.selvanor.app.util.CountDownTimer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.LinkedList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    /**
     * Static, so it is shared by every adapter instance; it points at the row whose play icon was
     * tapped last, and the static timer helpers draw on it.
     */
    public static AudioViewHolder currentViewHolder;

    private static final int AUDIO_COVER_WIDTH = 300;
    private static final int AUDIO_COVER_HEIGHT = 300;

    private static final int TYPE_NO_AUDIO = 1;
    private static final int TYPE_AUDIO = 2;

    private List<Audio> audioList;
    private List<Audio> cachedAudio;

    private View.OnClickListener itemClickListener;

    private AudioActionListener listener;

    /**
     * Integer.MIN_VALUE matches no adapter position, and only the constructors assign it, so
     * setSelected at bind is false for every row.
     */
    private int selectedPosition;

    /**
     * Static: one countdown exists across all adapters, and null means no preview is counting.
     */
    private static CountDownTimer countDownTimer = null;
    private boolean showAudioOption = true;

    public AudioAdapter(List<Audio> audioList) {
        // A null list becomes an empty LinkedList; otherwise the caller's list is stored without
        // copying.
        this.audioList = audioList == null ? new LinkedList<Audio>() : audioList;
        cachedAudio = new LinkedList<>();
        selectedPosition = Integer.MIN_VALUE;
    }

    public AudioAdapter(List<Audio> audioList, boolean showAudioOption) {
        this.audioList = audioList == null ? new LinkedList<Audio>() : audioList;
        cachedAudio = new LinkedList<>();
        selectedPosition = Integer.MIN_VALUE;
        this.showAudioOption = showAudioOption;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_NO_AUDIO ? R.layout.item_no_audio : R.layout.item_audio;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AudioViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // With showAudioOption true, position 0 gives TYPE_NO_AUDIO and position 3 gives
        // TYPE_AUDIO; with it false, every row is TYPE_AUDIO.
        return position != 0 || !showAudioOption ? TYPE_AUDIO : TYPE_NO_AUDIO;
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, int position) {
        // the first row is the "no audio" option when it is shown
        int audioPosition = showAudioOption ? position - 1 : position;
        // For example, with the option row shown, adapter position 3 reads audioList index 2.
        if (getItemViewType(position) == TYPE_AUDIO) {
            final Audio audio = audioList.get(audioPosition);
            // With a null or empty cover URI the image view is left unchanged; on a load error it
            // falls back to play_avatar.
            if (audio.getCoverUri() != null && !audio.getCoverUri().isEmpty()) {
                Picasso.with(FamousApp.getInstance()).load(audio.getCoverUri())
                        .resize(AUDIO_COVER_WIDTH, AUDIO_COVER_HEIGHT)
                        .centerCrop().into(holder.trackImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        holder.trackImage.setImageResource(R.drawable.play_avatar);
                    }
                });
            }
            holder.trackNameView.setText(audio.getName());
            holder.artistNameView.setText(audio.getArtist());
            // Binding resets the ring to full (100 of 100), the same idle look that resetTimer and
            // onFinish restore.
            holder.mCircleProgressView.setMax(100);
            holder.mCircleProgressView.setProgress(100);
            holder.ivIconState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a different row than the current one pauses the old preview (icon
                    // and text colors reset), makes this row current and asks the listener to play
                    // it. On the same row or with no current row, a running timer means pause and
                    // no timer means play.
                    if (currentViewHolder != null && !currentViewHolder.equals(holder)) {
                        pauseAudio();
                        currentViewHolder = holder;
                        holder.ivIconState.setImageResource(R.drawable.ic_audio_pause);
                        listener.onAudioSelected(audio, holder);
                    } else {
                        if (countDownTimer == null) {
                            currentViewHolder = holder;
                            holder.ivIconState.setImageResource(R.drawable.ic_audio_pause);
                            listener.onAudioSelected(audio, holder);
                        } else {
                            currentViewHolder = holder;
                            pauseAudio();
                            listener.onAudioPaused(audio);
                        }
                    }
                }
            });
        }

        holder.itemView.setSelected(selectedPosition == position);
        // The click handler reads the position back from the tag set at bind time and maps it to a
        // list index as above.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    final int position = (Integer) v.getTag();
                    int realPosition = showAudioOption ? position - 1 : position;
                    Audio audio;
                    // The "no audio" row clears the current holder and reports null; it does not
                    // cancel a running timer.
                    if (position == 0 && showAudioOption) {
                        currentViewHolder = null;
                        audio = null;
                    } else {
                        audio = audioList.get(realPosition);
                    }
                    listener.onAudioPicked(audio);
                }
            }
        });
    }


    /**
     * Acts only while a timer runs. Unlike pauseAudio, it refills the ring but leaves the text
     * colors as they are.
     */
    public static void resetTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            if (currentViewHolder != null && currentViewHolder.ivIconState != null) {
                currentViewHolder.ivIconState.setImageResource(R.drawable.ic_audio_play);
                currentViewHolder.mCircleProgressView.setMax(100);
                currentViewHolder.mCircleProgressView.setProgress(100);
            }
        }
    }

    /**
     * Unlike resetTimer, it restores the text colors but leaves the ring as it is.
     */
    private static void pauseAudio() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            if (currentViewHolder != null && currentViewHolder.ivIconState != null) {
                currentViewHolder.ivIconState.setImageResource(R.drawable.ic_audio_play);
                unselectItem(currentViewHolder);
            }
        }
    }

    /**
     * Does nothing unless a current holder is set. The cast binds before the division, so duration
     * 30500 gives (int)30500 / 1000 = 30 as the ring maximum.
     */
    public static void startTimer(long duration) {
        if (currentViewHolder != null && currentViewHolder.mCircleProgressView != null) {
            setItemSelected(currentViewHolder);
            currentViewHolder.mCircleProgressView.setProgress(0);
            currentViewHolder.mCircleProgressView.setMax((int)duration / 1000);
            // Cancels any earlier countdown so only one runs.
            if (countDownTimer != null){
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (currentViewHolder != null && currentViewHolder.mCircleProgressView != null) {
                        // Progress is the whole seconds left, e.g. 12400 ms shows 12, so the ring
                        // empties toward 0.
                        currentViewHolder.mCircleProgressView.setProgress((int) (millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the static field makes the next icon tap start a preview instead of
                    // pausing.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (currentViewHolder != null && currentViewHolder.mCircleProgressView != null) {
                        currentViewHolder.mCircleProgressView.setMax(100);
                        currentViewHolder.mCircleProgressView.setProgress(100);
                    }
                }
            }.start();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the "no audio" option, e.g. 5 tracks give 6 rows.
        return showAudioOption ? audioList.size() + 1 : audioList.size();
    }

    public void setListener(AudioActionListener listener) {
        this.listener = listener;
    }

    private static void setItemSelected(AudioViewHolder audioViewHolder) {
        // The purple text marks the row being previewed, and unselectItem restores the selector
        // color.
        audioViewHolder.artistNameView.setTextColor(FamousApp.getInstance().getResources().getColor(R.color.vivid_purple));
        audioViewHolder.trackNameView.setTextColor(FamousApp.getInstance().getResources().getColor(R.color.vivid_purple));
    }

    private static void unselectItem(AudioViewHolder audioViewHolder) {
        audioViewHolder.artistNameView.setTextColor(FamousApp.getInstance().getResources().getColor(R.color.darker_gray_white_selector));
        audioViewHolder.trackNameView.setTextColor(FamousApp.getInstance().getResources().getColor(R.color.darker_gray_white_selector));
    }

    /**
     * Both layouts use this holder; findViewById yields null for ids absent from the inflated
     * layout, which is why the static helpers null-check ivIconState and mCircleProgressView.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView trackImage;
        public TextView artistNameView;
        public TextView trackNameView;
        public View avatarView;
        public ImageView ivIconState;
        public RingProgressBar mCircleProgressView;

        public AudioViewHolder(View itemView) {
            super(itemView);

            trackImage = (CircleImageView) itemView.findViewById(R.id.audio_image);
            artistNameView = (TextView) itemView.findViewById(R.id.artist_name);
            trackNameView = (TextView) itemView.findViewById(R.id.track_name);
            avatarView = itemView.findViewById(R.id.image);
            ivIconState = (ImageView) itemView.findViewById(R.id.icon_state);
            mCircleProgressView = (RingProgressBar) itemView.findViewById(R.id.progress_bar_2);
        }
    }

    /**
     * onAudioPicked comes from row taps, with null for the "no audio" row. onAudioSelected
     * receives the holder already set as currentViewHolder, so a startTimer call made from it
     * targets that row.
     */
    public static interface AudioActionListener {
        void onAudioPicked(Audio audio);

        void onAudioSelected(Audio audio, AudioViewHolder audioViewHolder);

        void onAudioPaused(Audio audio);
    }
}
