/*
 * Inflates an editing layer with close, continue, audio and filter controls, plus a horizontal
 * list of filter previews that slides up and down. Button taps go through one click handler, which
 * either passes them to an ActionListener or toggles the filter panel. The panel's open state is
 * kept as a Boolean tag on the filter button. The listener sits in a static field so the nested
 * FilterAdapter can report a tapped filter to it too. The host supplies a video snapshot, shown as
 * the preview image of every filter, and an Audio whose cover is loaded into the round audio
 * button.
 */
package com.selvanor.app.ui.contest.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvanor.app.FamousApp;
import com.selvanor.app.R;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.VideoFilter;
import com.selvanor.app.ui.util.AnimationUtil;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EditVideoOverlay extends RelativeLayout {

    /**
     * The cover is decoded at this size in pixels.
     */
    private static final int AUDIO_COVER_WIDTH = 300;
    private static final int AUDIO_COVER_HEIGHT = 300;

    private View continueView;
    private CircleImageView audioButton;
    private View filterButton;
    private View filterOkButton;
    private View filterView;
    private View closeButton;

    /**
     * Static, so every instance of this class and FilterAdapter share it; setting it on one
     * overlay changes it for all.
     */
    private static ActionListener actionListener;

    private FilterAdapter filterAdapter;
    private Drawable videoSnapshot;


    public EditVideoOverlay(Context context) {
        this(context, null);
    }

    public EditVideoOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditVideoOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditVideoOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupContent();
    }

    private void setupContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_video_overlay, this);
        initViews();
        initListeners();
    }

    private void initViews() {
        closeButton = findViewById(R.id.btn_close);
        continueView = findViewById(R.id.continue_view);
        audioButton = (CircleImageView) findViewById(R.id.btn_play_avatar);
        filterButton = findViewById(R.id.btn_filter);
        filterOkButton = findViewById(R.id._btn_ok);
        filterView = findViewById(R.id.filter_view);

        RecyclerView filterList = (RecyclerView) findViewById(R.id.filter_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        // The constructors run this before any setter, so the adapter starts with a null snapshot
        // until setVideoSnapshot supplies one.
        filterAdapter = new FilterAdapter(videoSnapshot);
        filterList.setAdapter(filterAdapter);
    }

    private void initListeners() {
        // Dispatches on view id: close, continue and audio pass this overlay and the tapped view
        // to the listener, while the filter button and the panel's ok button both run the same
        // toggle.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    switch (v.getId()) {
                        case R.id.btn_close:
                            actionListener.onCloseClick(EditVideoOverlay.this, v);
                            break;
                        case R.id.continue_view:
                            actionListener.onContinueClick(EditVideoOverlay.this, v);
                            break;
                        case R.id.btn_play_avatar:
                            actionListener.onPickAudioClick(EditVideoOverlay.this, v);
                            break;
                        case R.id.btn_filter:
                            toggleFilterButton();
                            break;
                        case R.id._btn_ok:
                            toggleFilterButton();
                            break;
                    }
                }
            }
        };
        closeButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        audioButton.setOnClickListener(clickListener);
        continueView.setOnClickListener(clickListener);
        filterOkButton.setOnClickListener(clickListener);
    }

    private void toggleFilterButton() {
        // The tag is null before the first toggle, which counts as collapsed, so the first tap
        // slides the panel in.
        Boolean isExpanded = (Boolean) filterButton.getTag();
        if (isExpanded == null) {
            isExpanded = false;
        }
        if (isExpanded) {
            AnimationUtil.slideOutDown(filterView, 500);
        } else {
            AnimationUtil.slideInUp(filterView, 500);
            MixpanelUtil.pageLoaded("Choose filters");
        }
        // Storing the inverted state means the next tap on either button reverses the last
        // animation.
        filterButton.setTag(!isExpanded);
    }

    public void setActionListener(ActionListener actionListener) {
        EditVideoOverlay.actionListener = actionListener;
    }

    /**
     * Also hands the snapshot to the adapter, which rebinds every row to show it.
     */
    public void setVideoSnapshot(Drawable videoSnapshot) {
        this.videoSnapshot = videoSnapshot;
        filterAdapter.setVideoSnapshot(videoSnapshot);
    }

    public void setAudioCover(Audio audio) {
        // Only a non-null, non-empty cover address is loaded; otherwise the button keeps its
        // current image. Picasso decodes the image to 300 by 300 px and crops it to the centre,
        // and the error callback falls back to the default play avatar.
        if (audio.getCoverUri() != null && !audio.getCoverUri().isEmpty()) {
            Picasso.with(FamousApp.getInstance())
                    .load(audio.getCoverUri())
                    .resize(AUDIO_COVER_WIDTH, AUDIO_COVER_HEIGHT)
                    .centerCrop()
                    .into(audioButton, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            audioButton.setImageResource(R.drawable.play_avatar);
                        }
                    });
        }
    }

    public View getContinueView() {
        return continueView;
    }

    public void setContinueView(View continueView) {
        this.continueView = continueView;
    }

    /**
     * onApplyFilterClick is called from FilterAdapter with a null overlay, the tapped row and the
     * chosen filter; the other three come from this overlay's buttons.
     */
    public interface ActionListener {
        void onCloseClick(EditVideoOverlay overlay, View view);

        void onContinueClick(EditVideoOverlay overlay, View view);

        void onApplyFilterClick(EditVideoOverlay overlay, View view, VideoFilter filter);

        void onPickAudioClick(EditVideoOverlay overlay, View view);
    }


    /**
     * Lists the filters from VideoFilter.getAllFilters with one marked as selected; each row shows
     * a filter's name over the same snapshot.
     */
    public static class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        private List<VideoFilter> filters = VideoFilter.getAllFilters();
        /**
         * Starts at 0, so getSelectedFilter returns the first filter before any tap.
         */
        private int selectedPosition = 0;
        private ItemClickListener itemClickListener = new ItemClickListener();

        private Drawable videoSnapshot;


        public FilterAdapter(Drawable videoSnapshot) {
            this.videoSnapshot = videoSnapshot;
        }

        public void setVideoSnapshot(Drawable videoSnapshot) {
            this.videoSnapshot = videoSnapshot;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_filter, parent, false);
            view.setOnClickListener(itemClickListener);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The tag records the row's current position for the shared click listener, and
            // rebinding refreshes it when rows are reused.
            holder.itemView.setTag(position);
            holder.itemView.setSelected(position == selectedPosition);
            holder.filterNameView.setText(filters.get(position).getName());
            holder.imageView.setImageDrawable(videoSnapshot);
        }

        public VideoFilter getSelectedFilter() {
            return filters.get(selectedPosition);
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }


        private class ItemClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                // Tapping the third row, for example, sets selectedPosition to 2, passes
                // filters.get(2) to the listener and rebinds all rows so only that row shows as
                // selected.
                selectedPosition = (int) v.getTag();
                actionListener.onApplyFilterClick(null, v, filters.get(selectedPosition));
                notifyDataSetChanged();
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView filterNameView;
            public ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                filterNameView = (TextView) itemView.findViewById(R.id.filter_name);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
            }
        }
    }


}
