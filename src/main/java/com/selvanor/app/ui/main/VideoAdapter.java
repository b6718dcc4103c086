/*
 * Supplies a RecyclerView with square video cover thumbnails and opens PopularVideosActivity when
 * a row is tapped. Each row starts with its spinner shown and its image hidden, as set in the view
 * holder constructor, and Picasso swaps the two once the cover has loaded. The list comes from the
 * two-argument constructor or from setmVideoList, and getItemCount treats a null list as empty.
 */
package com.selvanor.app.ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvanor.app.R;
import com.selvanor.app.model.Video;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>{

    private Context mContext;
    /**
     * Starts empty, so an adapter built with the one-argument constructor shows zero rows until
     * setmVideoList gives it a list.
     */
    private List<Video> mVideoList = new ArrayList<>();

    public VideoAdapter(Context context) {
        this.mContext = context;
    }

    public VideoAdapter(Context context, List<Video> videoList) {
        mContext = context;
        mVideoList = videoList;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // The click passes the whole list plus this row's index, so the opened screen can begin at
        // the tapped video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopularVideosActivity.startInstance(mContext, mVideoList, mContext.getString(R.string.popular_videos_activity_title), position);
            }
        });
        // The cover is resized and center-cropped to 200 by 200. Only onSuccess flips visibility,
        // so if a load fails the spinner stays on screen and the image stays hidden.
        Picasso.with(mContext).
                load(mVideoList.get(position).
                        getCover()).
                resize(200, 200).centerCrop().
                into(holder.mIvPopular, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.mIvPopular.setVisibility(View.VISIBLE);
                        holder.mIvLoader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    public List<Video> getmVideoList() {
        return mVideoList;
    }

    public void setmVideoList(List<Video> mVideoList) {
        this.mVideoList = mVideoList;
    }

    @Override
    public int getItemCount() {
        // A null list, which is possible after setmVideoList(null), yields 0 rows instead of a
        // NullPointerException.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{

        ImageView mIvPopular;
        CircularProgressBar mIvLoader;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mIvLoader = (CircularProgressBar) itemView.findViewById(R.id.loading);
            mIvPopular = (ImageView)itemView.findViewById(R.id.iv_popular_user);
            // This starting state is what the Picasso success callback in onBindViewHolder
            // reverses.
            mIvLoader.setVisibility(View.VISIBLE);
            mIvPopular.setVisibility(View.GONE);
        }
    }
}
