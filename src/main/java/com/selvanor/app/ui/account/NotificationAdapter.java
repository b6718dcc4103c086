/*
 * Binds Notification objects to item_notification rows and picks each row's text, icon and click
 * action from the notification's type. onBindViewHolder builds the text from string resources, the
 * first user's name, the user count and the contest name. Fan rows load the first user's picture
 * with Picasso; the other types use fixed drawables. A click first passes the notification to
 * UserRemoteRepository to update its seen status, then forwards it to the OnNotificationPressed
 * listener given to setClickListener. Unseen notifications get a faint purple row background and
 * seen ones a white one.
 */
package com.selvanor.app.ui.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.dal.remoteRepositories.UserRemoteRepository;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.Notification;
import com.selvanor.app.model.NotificationType;
import com.selvanor.app.model.User;
import com.selvanor.app.model.Video;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * One repository instance is shared by every row's click handler to report seen status.
     */
    private UserRemoteRepository userRemoteRepository = new UserRemoteRepository();
    private List<Notification> mNotificationList;
    private Context mContext;
    private OnNotificationPressed clickListener;
    /**
     * A single Drawable is built in the constructor and assigned as the background of every unseen
     * row.
     */
    private Drawable unseenNotificationBackground;

    public NotificationAdapter(Context context, List<Notification> notificationList) {
        this.mContext = context;
        this.mNotificationList = notificationList;

        // setAlpha uses a 0–255 scale, so 10 leaves the drawable about 4% opaque (10 / 255).
        unseenNotificationBackground = mContext.getResources().getDrawable(R.drawable.color_vivid_purple10);
        unseenNotificationBackground.setAlpha(10);
    }

    /**
     * This must be set before any row is clicked, since every click handler calls the listener
     * directly.
     */
    public void setClickListener(OnNotificationPressed clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it affect what later binds
     * show.
     */
    public List<Notification> getmNotificationList() {
        return mNotificationList;
    }

    /**
     * Replaces the list without notifying RecyclerView, so visible rows change only once the
     * adapter is told to rebind.
     */
    public void setmNotificationList(List<Notification> mNotificationList) {
        this.mNotificationList = mNotificationList;
    }

    /**
     * The row is inflated without being attached to the parent, because RecyclerView attaches it
     * itself.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new NotificationViewHolder(view);
    }

    /**
     * Reads the notification at position straight from mNotificationList. The switch picks the
     * title, icon and listener, and then the background and text are set for every type after it.
     */
    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {
        String notificationTitle = null;
        final Notification notification = mNotificationList.get(position);
        // Types outside 1–12 leave the title null, so the row text is cleared. The icon and click
        // listener are cleared first, so a reused holder never keeps the previous notification's.
        holder.civIcon.setImageDrawable(null);
        holder.itemView.setOnClickListener(null);
        switch (notification.getNotificationType()) {

            // one user liked a video
            case NotificationType.PERSON_LIKED_YOUR_VIDEO:
                // Needs at least one user, because get(0) is read. The row shows the first user's
                // name followed by the liked text.
                notificationTitle = String.format("%s %s", notification.getUsers().get(0).getUsername(), mContext.getString(R.string.notification_person_liked_your_video));
                holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The seen status is reported before the listener is called, and the
                        // notification and its video are handed on.
                        userRemoteRepository.updateNotificationSeenStatus(notification);
                        clickListener.onLikeNotificationClick(notification, notification.getVideo());
                    }
                });
                break;

            // several users liked a video
            case NotificationType.PERSONS_LIKED_YOUR_VIDEO:

                // The count shown is size() - 1, the users besides the first, so 4 users render as
                // "first user, and, 3, others, liked" in that order.
                notificationTitle = String.format("%s %s %d %s %s", notification.getUsers().get(0).getUsername(),
                        mContext.getString(R.string.notification_and), notification.getUsers().size() - 1,
                        mContext.getString(R.string.notification_others),
                        mContext.getString(R.string.notification_person_liked_your_video));

                // Multi-like rows use the same icon and click action as single-like rows; only the
                // title differs.
                holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userRemoteRepository.updateNotificationSeenStatus(notification);
                        clickListener.onLikeNotificationClick(notification, notification.getVideo());
                    }
                });

                break;

            // comments on a video
            case NotificationType.PERSONS_COMMENTED_YOUR_VIDEO:
                // Exactly one commenter gives the short form. Any other count uses the multi-user
                // form with size() - 1, e.g. 3 users show 2.
                if (notification.getUsers().size() == 1)
                    notificationTitle = String.format("%s %s", notification.getUsers().get(0).getUsername(), mContext.getString(R.string.notification_commented));
                else
                    notificationTitle = String.format("%s %s %d %s %s", notification.getUsers().get(0).getUsername(),
                            mContext.getString(R.string.notification_and), notification.getUsers().size() - 1,
                            mContext.getString(R.string.notification_others),
                            mContext.getString(R.string.notification_commented));
                // Comment rows forward to onCommentNotificationClick with the notification's
                // video.
                holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_comment));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userRemoteRepository.updateNotificationSeenStatus(notification);
                        clickListener.onCommentNotificationClick(notification, notification.getVideo());
                    }
                });

                break;

            // one user became a fan
            case NotificationType.PERSON_IS_YOUR_FAN:
                notificationTitle = String.format("%s %s", notification.getUsers().get(0).getUsername(), mContext.getString(R.string.notification_became_a_fan));
                // The placeholder shows while Picasso loads the first user's picture, resized to
                // 200×200 and center-cropped to fill the circle.
                holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_placeholder));
                Picasso.with(mContext).
                        load(notification.getUsers().get(0).getPicture()).resize(200, 200).centerCrop()
                        .into(holder.civIcon, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Puts the placeholder back after a failed load.
                                holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_placeholder));
                            }
                        });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userRemoteRepository.updateNotificationSeenStatus(notification);
                        // The fan row passes the first user in the list to the listener.
                        clickListener.onFanNotificationClick(notification, notification.getUsers().get(0));
                    }
                });
                break;

            // several users became fans
            case NotificationType.PERSONS_ARE_YOUR_FAN:
                // As in the multi-like case, the count is size() - 1, so 5 fans show the first
                // name and 4.
                notificationTitle = String.format("%s %s %d %s %s", notification.getUsers().get(0).getUsername(),
                        mContext.getString(R.string.notification_and), notification.getUsers().size() - 1,
                        mContext.getString(R.string.notification_others),
                        mContext.getString(R.string.notification_fans));
                holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_placeholder));
                Picasso.with(mContext).
                        load(notification.getUsers().get(0).getPicture()).resize(200, 200).centerCrop()
                        .into(holder.civIcon, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_placeholder));
                            }
                        });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userRemoteRepository.updateNotificationSeenStatus(notification);
                        // Even with several fans, only the first user is passed to the listener.
                        clickListener.onFanNotificationClick(notification, notification.getUsers().get(0));
                    }
                });

                break;

            // contest won
            case NotificationType.YOU_WON_A_CONTEST:


                // The contest types (6–11) set the title, icon and listener only when a contest is
                // present. Without one, the title stays null and the row has no icon and no
                // listener, except ADMIN_EDITED_A_CONTEST, which falls back to the bare message.
                if (notification.getContest() != null) {
                    // The title is the won-contest text, a space, then the contest name.
                    notificationTitle = String.format("%s %s", mContext.getString(R.string.notification_you_won_the_contest), notification.getContest().getName());
                    holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            userRemoteRepository.updateNotificationSeenStatus(notification);
                            clickListener.onContestNotificationClick(notification, notification.getContest());
                        }
                    });

                }

                break;

            case NotificationType.YOU_ENTERED_TOP_TEN_IN_A_CONTEST:

                if (notification.getContest() != null) {
                    // The title is the entered-top-ten text followed by the contest name.
                    notificationTitle = String.format("%s %s", mContext.getString(R.string.notification_entered_ten), notification.getContest().getName());
                    holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            userRemoteRepository.updateNotificationSeenStatus(notification);
                            clickListener.onContestNotificationClick(notification, notification.getContest());
                        }
                    });
                }
                break;
            case NotificationType.YOU_LEFT_TOP_TEN_IN_A_CONTEST:
                if (notification.getContest() != null) {
                    // Reuses the entered-top-ten string and puts the contest name between it and
                    // the anymore text, so the title has three parts.
                    notificationTitle = String.format("%s %s %s", mContext.getString(R.string.notification_entered_ten), notification.getContest().getName(),
                            mContext.getString(R.string.notification_anymore));
                    holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            userRemoteRepository.updateNotificationSeenStatus(notification);
                            clickListener.onContestNotificationClick(notification, notification.getContest());
                        }
                    });
                }

                break;
            case NotificationType.YOU_MOVED_TO_AN_OTHER_POSITION_IN_TOP_TEN_FOR_A_CONTEST:
                if (notification.getContest() != null) {
                    // The title is the moved-up text followed by the contest name.
                    notificationTitle = String.format("%s %s", mContext.getString(R.string.notification_moved_up), notification.getContest().getName());
                    holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            userRemoteRepository.updateNotificationSeenStatus(notification);
                            clickListener.onContestNotificationClick(notification, notification.getContest());
                        }
                    });
                }

                break;
            // contest edited by an admin
            case NotificationType.ADMIN_EDITED_A_CONTEST:
                if (notification.getContest() != null) {
                    notificationTitle = String.format("%s %s", mContext.getString(R.string.notification_admin_edited), notification.getContest().getName());
                    holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            userRemoteRepository.updateNotificationSeenStatus(notification);
                            clickListener.onContestNotificationClick(notification, notification.getContest());
                        }
                    });
                } else {
                    // With no contest, the title is only the admin-edited text, and the icon and
                    // listener stay cleared.
                    notificationTitle = String.format("%s", mContext.getString(R.string.notification_admin_edited));

                }

                break;

            // contest removed by an admin
            case NotificationType.ADMIN_CANCELED_A_CONTEST:
                if (notification.getContest() != null) {
                    // The title is the contest-removed text followed by the contest name.
                    notificationTitle = String.format("%s %s", mContext.getString(R.string.notification_admin_removed_contest), notification.getContest().getName());
                    holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            userRemoteRepository.updateNotificationSeenStatus(notification);
                            clickListener.onContestNotificationClick(notification, notification.getContest());
                        }
                    });
                }
                break;

            // video removed by an admin
            case NotificationType.ADMIN_REMOVED_YOUR_VIDEO:
                // This type needs a video to build any title, but the text uses the contest name,
                // which is empty when there is no contest. A click handler is attached only when a
                // contest exists.
                if (notification.getVideo() != null) {
                    // Starts empty so the three-part format still works when there is no contest,
                    // leaving two spaces between the surrounding texts.
                    String contestName = "";
                    Contest contest = notification.getContest();
                    if (contest != null) {
                        contestName = contest.getName();
                    }
                    notificationTitle = String.format("%s %s %s", mContext.getString(R.string.notification_admin_removed_video), contestName,
                            mContext.getString(R.string.notification_reason_removed));

                    holder.civIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_notification_like));
                    // Without a contest, no listener is set here, so tapping the row does nothing.
                    if (notification.getContest() != null) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                userRemoteRepository.updateNotificationSeenStatus(notification);
                                clickListener.onContestNotificationClick(notification, notification.getContest());
                            }
                        });
                    }
                }
                break;
        }

        // Both branches set a background, so a reused holder never keeps the background of the
        // other seen state.
        if (!notification.isSeen()) {
            holder.itemView.setBackground(unseenNotificationBackground);
        } else {
            holder.itemView.setBackgroundResource(R.color.colorWhite);
        }
        // Set once after the switch, so every type goes through this single place that writes the
        // row text.
        holder.tvDetail.setText(notificationTitle);

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return mNotificationList == null ? 0 : mNotificationList.size();
    }

    /**
     * Looks up the text view and the circular icon once per inflated row, and every later bind
     * reuses them.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView tvDetail;
        CircleImageView civIcon;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_notification_detail);
            civIcon = (CircleImageView) itemView.findViewById(R.id.circle_notification);

        }
    }

    /**
     * Each method receives the notification and the item the row is about: the first user for fan
     * rows, the video for like and comment rows, and the contest for contest rows and
     * video-removed rows.
     */
    public interface OnNotificationPressed {
        void onFanNotificationClick(Notification notification, User user);

        void onLikeNotificationClick(Notification notification, Video video);

        void onCommentNotificationClick(Notification notification, Video video);

        void onContestNotificationClick(Notification notification, Contest contest);

    }
}
