/*
 * Binds comments to list rows and sends the like request for a comment. The list starts empty and
 * is handed out by reference through getmCommentList, which CommentActivity clears and appends to
 * before calling notifyDataSetChanged. Tapping a row's like icon calls likeComment directly, a
 * long press goes to the registered CommentClickListener, and tapping the avatar opens the
 * author's profile unless the author is the current user. likeComment updates the Comment from the
 * server reply and redraws the row only if the row still shows that comment.
 */
package com.selvanor.app.ui.contest.comments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Comment;
import com.selvanor.app.ui.account.UserActivity;
import com.selvanor.app.ui.util.AnimationUtil;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {


    public static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * May be null; the long-press handler checks it before calling.
     */
    private CommentClickListener mCommentClickListener;
    Context mContext;
    List<Comment> mCommentList;

    private VideoManager videoManager = new VideoManager();
    private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();

    /**
     * Receives the long-pressed comment, its author's id and the row holding it, so the receiver
     * can pass the row back to likeComment.
     */
    public interface CommentClickListener {
        void onCommentTap(Comment comment, String userId, CommentViewHolder commentViewHolder);
    }

    public CommentAdapter(Context context) {
        mContext = context;
        mCommentList = new ArrayList<>();
    }

    public void setmCommentClickListener(CommentClickListener commentClickListener) {
        this.mCommentClickListener = commentClickListener;
    }

    public List<Comment> getmCommentList() {
        return mCommentList;
    }

    public void setmCommentList(List<Comment> mCommentList) {
        this.mCommentList = mCommentList;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvComment;
        TextView tvNrLike;
        ImageView ivLike;
        ImageView civUser;

        public CommentViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            tvNrLike = (TextView) itemView.findViewById(R.id.tv_nr_like);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
            // Looked up as a RoundedImageView but kept as an ImageView, which is all the binding
            // code uses.
            civUser = (RoundedImageView) itemView.findViewById(R.id.civ_comment_profile);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        // Each bind sets the like icon and count either way and replaces every listener, because a
        // recycled row keeps what the previous comment left. Example: getLike() of 3 shows the
        // pressed icon and "3"; 0 shows the plain icon and hides the count.
        holder.tvName.setText(mContext.getString(R.string.user_name_format, mCommentList.get(position).getName()));
        holder.tvComment.setText(mCommentList.get(position).getComment());
        if (mCommentList.get(position).getLike() > 0) {
            holder.ivLike.setImageResource(R.drawable.ic_like_comment_pressed);
            holder.tvNrLike.setText(Integer.toString(mCommentList.get(position).getLike()));
            holder.tvNrLike.setVisibility(View.VISIBLE);
        } else {
            holder.ivLike.setImageResource(R.drawable.ic_like_comment);
            holder.tvNrLike.setVisibility(View.GONE);
        }
        // Opens the author's profile only for another user; tapping one's own avatar does nothing.
        holder.civUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCommentList.get(position).getUserId().equals(FamousPrefsManager.getCurrentUser().getUserId())) {
                    UserActivity.startInstance(mContext, mCommentList.get(position).getUserId());
                }
            }
        });
        // An empty image URL shows the placeholder; the length check needs getImageUrl to return a
        // non-null string.
        if (mCommentList.get(position).getImageUrl().length() > 0) {
            ViewUtil.loadUserProfilePicture(mContext, mCommentList.get(position).getImageUrl(), holder.civUser);
        } else {
            holder.civUser.setImageResource(R.drawable.user_placeholder);
        }

        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeComment(mCommentList.get(position), holder);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentTap(mCommentList.get(position), mCommentList.get(position).getUserId(), holder);
                }
                // Returning false leaves the long press unconsumed after the listener has been
                // told.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list set to null through setmCommentList counts as empty here.
        return mCommentList == null ? 0 : mCommentList.size();
    }

    /**
     * The server response decides what is shown. The Comment takes its liked state and count;
     * only a response marked liked fires the tracking events. The icon and count are redrawn from
     * response.getLike() either way.
     */
    protected void likeComment(final Comment comment, final CommentViewHolder holder) {
        videoManager.likeVideoComment(comment.getId(), new OnResponseCallback<Comment>() {
            @Override
            public void onSuccess(Comment response) {
                if(response.isLiked()){
                    appsFlyerUtil.liked(mContext);
                    WelmelioUtil.addLikeCommentEvent();
                }
                // An unlike must reach the Comment too, or the long-press dialog keeps offering it.
                comment.setLiked(response.isLiked());
                comment.setLike(response.getLike());
                // The row may show another comment by now; then the rows are redrawn from the list.
                if (mCommentList.indexOf(comment) != holder.getAdapterPosition()) {
                    notifyDataSetChanged();
                    return;
                }
                if (response.getLike() > 0) {
                    // The icon is made invisible before its image is swapped, so the fade-in
                    // reveals the new image instead of showing it at once.
                    holder.ivLike.setVisibility(View.INVISIBLE);
                    holder.ivLike.setImageResource(R.drawable.ic_like_comment_pressed);
                    holder.tvNrLike.setText(Integer.toString(response.getLike()));
                    AnimationUtil.fadeIn(holder.ivLike, 500);
                    AnimationUtil.fadeIn(holder.tvNrLike, 500);
                } else {
                    // A count of zero blanks and hides the count text, matching what
                    // onBindViewHolder shows for a comment without likes.
                    holder.ivLike.setVisibility(View.INVISIBLE);
                    holder.ivLike.setImageResource(R.drawable.ic_like_comment);
                    holder.tvNrLike.setText("");
                    holder.tvNrLike.setVisibility(View.GONE);
                    AnimationUtil.fadeIn(holder.ivLike, 500);
                }

            }

            @Override
            public void onFailure(Exception e) {
                // On failure the Comment and the row are left unchanged and only the exception
                // message is shown.
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
