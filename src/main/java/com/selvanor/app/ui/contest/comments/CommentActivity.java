/*
 * Shows the comments on one video as a paged list, lets the user post a comment, and routes a long
 * press on a comment to a dialog for liking, deleting or reporting it. Pages come from
 * VideoManager: onCreate loads page 1, the endless scroll listener asks for later pages, and
 * pull-to-refresh, a posted comment or a deleted comment reload from page 1. A page-1 request
 * resets the scroll listener's counters, and displayComments then clears the adapter's list before
 * appending the new comments. Which dialog a long press opens depends on whether the comment's
 * user id matches the stored current user's.
 */
package com.selvanor.app.ui.contest.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.ContestManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Comment;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.contest.ReportActivity;
import com.selvanor.app.ui.util.EndlessRecyclerViewScrollListener;
import com.selvanor.app.ui.widget.CancelDialog;
import com.selvanor.app.util.AppsFlyerUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojiconize.Emojiconize;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements CommentAdapter.CommentClickListener {

	private static final String ARG_VIDEO_ID = "ARG_VIDEO_ID";
	private static final String ARG_USER_NAME = "ARG_USER_NAME";

	/**
	 * Button indices for the dialog on another user's comment; they follow the label order in
	 * showCommentCancelDialog, like or dislike first, then report.
	 */
	private static final int BUTTON_LIKE = 0;
	private static final int BUTTON_REPORT = 1;

	/**
	 * Indices into the report-type dialog's labels, in the order showReportTypeDialog lists them;
	 * each maps there to report type 1, 2 or 3.
	 */
	private static final int BUTTON_SPAM = 0;
	private static final int BUTTON_SOV = 1;
	private static final int BUTTON_HARASSMENT = 2;

	/**
	 * Indices for the dialog on the current user's own comment, following the label order in
	 * showCurrentUserCancelDialog: like or dislike, then delete.
	 */
	private static final int CURRENT_BUTTON_LIKE = 0;
	private static final int CURRENT_BUTTON_DELETE = 1;
	private static final int CURRENT_BUTTON_REPORT = 2;

	private EndlessRecyclerViewScrollListener mEndlessRecyclerViewScrollListener;
	private ContestManager mCommentsManager;

	private RecyclerView mRecycler;
	private ImageView mIvClose;
	private EditText mEtComment;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mProgressLoadMore;

	private View mCommentsEmptyLayout;

	/**
	 * Holds the list that is shown; displayComments and sendAddCommentRequest read and change it
	 * through getmCommentList.
	 */
	private CommentAdapter commentAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private VideoManager videoManager;
	private String videoId;
	private String videoOwnerName;
	private AppsFlyerUtil appsFlyerUtil = new AppsFlyerUtil();
	private RecyclerView mCommentsRecyclerView;

	private List<Comment> commentsList = new ArrayList<>();

	public static void startInstance(Context context, String videoId) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra(ARG_VIDEO_ID, videoId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so it is in place before any view of this
		// screen is inflated.
		Emojiconize.activity(this).go();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		videoManager = new VideoManager();
		Intent intent = getIntent();
		videoId = intent.getStringExtra(ARG_VIDEO_ID);
		videoOwnerName = intent.getStringExtra(ARG_USER_NAME);
		// The order matters: initListeners and initRecyclerView use the views initViews looks up,
		// and retrieveCommentsAndDisplay(1) calls into the scroll listener that initRecyclerView
		// creates.
		initViews();
		initListeners();
		initRecyclerView();
		retrieveCommentsAndDisplay(1);
		MixpanelUtil.pageLoaded("Comments");
	}

	@Override
	public void adaptTransparentBars() {

	}

	private void initViews() {
		mRecycler = (RecyclerView) findViewById(R.id.recycler_comment);
		mIvClose = (ImageView) findViewById(R.id.iv_close);
		mEtComment = (EditText) findViewById(R.id.et_comment);
		mCommentsEmptyLayout = findViewById(R.id.layout_comments_empty);
		((TextView) findViewById(R.id.tv_comments_empty_hello)).setText(getString(R.string.comments_hello, FamousPrefsManager.getCurrentUser().getUsername()));
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		mProgressLoadMore = findViewById(R.id.progress_load_more);
		final CircleImageView civUser = (CircleImageView) findViewById(R.id.civ_user_comment);

		// The avatar is loaded only when at least one profile picture is stored, using the first;
		// a failed load falls back to the placeholder, and with no pictures the view keeps what
		// the layout sets.
		if (FamousPrefsManager.getUserProfilePics() != null && FamousPrefsManager.getUserProfilePics().size() > 0) {
			Picasso.with(this).load(FamousPrefsManager.getUserProfilePics().get(0)).into(civUser, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {
					Picasso.with(CommentActivity.this).load(R.drawable.user_placeholder).into(civUser);
				}
			});


		}
	}

	private void initRecyclerView() {
		mRecycler.setHasFixedSize(true);
		mLinearLayoutManager = new LinearLayoutManager(this);
		// The adapter gets the application context, which it also uses for its strings, toasts and
		// for opening a profile from an avatar tap.
		commentAdapter = new CommentAdapter(getApplicationContext());
		mRecycler.setLayoutManager(mLinearLayoutManager);
		mRecycler.setAdapter(commentAdapter);
		commentAdapter.setmCommentClickListener(this);
		// The listener calls onLoadMore with a page number as the list nears its end; the spinner
		// shown here is hidden again in retrieveCommentsAndDisplay's success callback.
		mEndlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				mProgressLoadMore.setVisibility(View.VISIBLE);
				retrieveCommentsAndDisplay(page);
			}
		};
		mRecycler.addOnScrollListener(mEndlessRecyclerViewScrollListener);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// retrieveCommentsAndDisplay(1) performs the same three resets, so a refresh
				// restarts the listener's page count from 1 before the first page is fetched.
				mEndlessRecyclerViewScrollListener.setCurrentPage(1);
				mEndlessRecyclerViewScrollListener.setPreviousTotalItemCount(0);
				mEndlessRecyclerViewScrollListener.setStartingPageIndex(1);
				retrieveCommentsAndDisplay(1);
			}
		});

		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
	}

	/**
	 * Initialize all views listeners
	 */
	private void initListeners() {
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_close:
						finish();
						break;
					default:
				}
			}
		};

		mIvClose.setOnClickListener(buttonListener);
		// Only the IME send action posts the comment; returning false for other actions leaves
		// them to the editor's default handling.
		mEtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendAddCommentRequest();
					// The keyboard is hidden and the tracking event fires as soon as the request
					// is sent, not when it succeeds.
					Utils.hideKeyboardActivity(CommentActivity.this);
					appsFlyerUtil.commented(getApplicationContext());
					handled = true;
				}
				return handled;
			}
		});


	}

	/**
	 * Hides the whole swipe container, list included, so pull-to-refresh is unavailable while the
	 * empty layout shows; a non-empty page 1 or a successful post makes the list visible again.
	 */
	public void showCommentsEmptyLayout() {
		mSwipeRefreshLayout.setVisibility(View.GONE);
		mCommentsEmptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCommentTap(Comment comment, String userId, CommentAdapter.CommentViewHolder commentViewHolder) {
		showDialog(comment, userId, commentViewHolder);
	}

	/**
	 * Own comments get a like-and-delete dialog, others' a like-and-report dialog, chosen by
	 * comparing the comment's user id with the stored current user's id.
	 */
	private void showDialog(Comment comment, String userId, CommentAdapter.CommentViewHolder commentViewHolder) {
		String currentUserId = FamousPrefsManager.getCurrentUser().getUserId();
		if (currentUserId.equals(userId)) {
			showCurrentUserCancelDialog(comment, commentViewHolder);
		} else {
			showCommentCancelDialog(comment, commentViewHolder);
		}
	}

	private void showCurrentUserCancelDialog(final Comment comment, final CommentAdapter.CommentViewHolder commentViewHolder) {
		final CancelDialog currentDialog;
		// The first label reflects the comment's current liked state; either way index 0 calls
		// likeComment, which sends the same request and lets the server reply set the new state.
		if (comment.isLiked()) {
			currentDialog = CancelDialog.newInstance(new String[]{getString(R.string.dialog_comment_dislike), getString(R.string.dialog_comment_delete)});
		} else {
			currentDialog = CancelDialog.newInstance(new String[]{getString(R.string.dialog_comment_like), getString(R.string.dialog_comment_delete)});
		}

		currentDialog.setActionListener(new CancelDialog.ActionListener() {
			@Override
			public void onButtonClick(CancelDialog dialog, int buttonIndex, View button) {
				switch (buttonIndex) {
					case CURRENT_BUTTON_LIKE:
						commentAdapter.likeComment(comment, commentViewHolder);
						currentDialog.dismiss();
						break;
					case CURRENT_BUTTON_DELETE:
						// The dialog stays open until the delete succeeds; a failure only shows a
						// toast, leaving the user to retry or cancel. Success reloads page 1 so
						// the deleted comment drops out of the adapter's list.
						videoManager.deleteVideoComment(comment.getId(), new OnResponseCallback<Comment>() {
							@Override
							public void onSuccess(Comment response) {
								Toast.makeText(getApplicationContext(), getString(R.string.comment_delete_success), Toast.LENGTH_SHORT).show();
								retrieveCommentsAndDisplay(1);
								MixpanelUtil.deleteComment(videoId);
								currentDialog.dismiss();
							}

							@Override
							public void onFailure(Exception e) {
								Toast.makeText(getApplicationContext(), getString(R.string.comment_delete_error), Toast.LENGTH_SHORT).show();
							}
						});
						break;

					default:
				}
			}

			@Override
			public void onCancelClick(CancelDialog dialog, View button) {
				dialog.dismiss();
			}
		});
		currentDialog.show(getSupportFragmentManager(), CancelDialog.TAG);
	}

	private void showCommentCancelDialog(final Comment comment, final CommentAdapter.CommentViewHolder
			commentViewHolder) {
		final CancelDialog currentDialog;
		if (comment.isLiked()) {
			currentDialog = CancelDialog.newInstance(new String[]{getString(R.string.dialog_comment_dislike), getString(R.string.dialog_comment_report)});
		} else {
			currentDialog = CancelDialog.newInstance(new String[]{getString(R.string.dialog_comment_like), getString(R.string.dialog_comment_report)});
		}
		currentDialog.setActionListener(new CancelDialog.ActionListener() {
			@Override
			public void onButtonClick(CancelDialog dialog, int buttonIndex, View button) {
				switch (buttonIndex) {
					case BUTTON_LIKE:
						commentAdapter.likeComment(comment, commentViewHolder);
						currentDialog.dismiss();
						break;
					case BUTTON_REPORT:
						// This dialog is not dismissed here; the report-type dialog is shown on
						// top of it.
						showReportTypeDialog(comment.getId());
						break;
					default:
				}
			}

			@Override
			public void onCancelClick(CancelDialog dialog, View button) {
				dialog.dismiss();
			}
		});
		currentDialog.show(getSupportFragmentManager(), CancelDialog.TAG);
	}

	/**
	 * A page-1 request resets the scroll listener first, because displayComments reads its current
	 * page to decide whether to clear. Example: after scrolling to page 3, a refresh sets the page
	 * back to 1, so the reply replaces the rows instead of being appended after them.
	 */
	private void retrieveCommentsAndDisplay(final int page) {
		if (page == 1) {
			mEndlessRecyclerViewScrollListener.setCurrentPage(1);
			mEndlessRecyclerViewScrollListener.setPreviousTotalItemCount(0);
			mEndlessRecyclerViewScrollListener.setStartingPageIndex(1);
		}
		videoManager.getVideoComments(videoId, page, new OnResponseCallback<List<Comment>>() {
			@Override
			public void onSuccess(List<Comment> response) {
				// An empty first page switches to the empty layout and leaves the adapter's list
				// untouched; an empty later page goes to displayComments and appends nothing.
				if (page == 1 && response.size() == 0) {
					showCommentsEmptyLayout();
				} else {
					if (page == 1) {
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
						mCommentsEmptyLayout.setVisibility(View.GONE);
						displayComments(response);
					} else {
						displayComments(response);
					}
				}
				// The load-more spinner is hidden after any successful reply; on failure the stack
				// trace is printed and both the spinner and the refresh indicator stay as they
				// are.
				if (mProgressLoadMore.getVisibility() == View.VISIBLE) {
					mProgressLoadMore.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});

	}

	private void displayComments(final List<Comment> comments) {
		// Stops the pull-to-refresh indicator whichever page arrived.
		mSwipeRefreshLayout.setRefreshing(false);
		// The listener's current page, not the page that was requested, decides whether the old
		// rows are cleared.
		if (mEndlessRecyclerViewScrollListener.getCurrentPage() == 1) {
			commentAdapter.getmCommentList().clear();
			commentAdapter.notifyDataSetChanged();
		}
		// The append runs through runOnUiThread, while the clear above runs directly on the
		// calling thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				commentAdapter.getmCommentList().addAll(comments);
				commentAdapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * The text is sent as typed, even if empty. Success and failure both reload page 1; success
	 * clears the field, while a failure keeps the text and says why it was not sent.
	 */
	private void sendAddCommentRequest() {
		videoManager.addVideoComment(videoId, mEtComment.getText().toString(), new OnResponseCallback<Comment>() {
			@Override
			public void onSuccess(Comment response) {
				// When nothing was listed, the empty layout is swapped for the list before page 1
				// is reloaded to include the new comment.
				if (commentAdapter.getmCommentList().size() == 0) {
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					mCommentsEmptyLayout.setVisibility(View.GONE);
				}
				mEtComment.setText("");
				retrieveCommentsAndDisplay(1);
				// These tracking events are sent only after the server accepts the comment.
				WelmelioUtil.addCommentOnVideoEvent(videoOwnerName);
				MixpanelUtil.comment(videoId);
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				retrieveCommentsAndDisplay(1);
				Dialogs.simpleDialog(CommentActivity.this, e.getMessage());
			}
		});
	}

	/**
	 * Each choice sets reportTypeValue before sendReport reads it into the intent: BUTTON_SPAM
	 * gives 1, BUTTON_SOV 2, BUTTON_HARASSMENT 3.
	 */
	private void showReportTypeDialog(final String commentId) {
		CancelDialog reportTypeDialog = CancelDialog.newInstance(new String[]{getString(R.string.dialog_report_spam), getString(R.string.dialog_report_sov), getString(R.string.dialog_report_harrassment)});

		reportTypeDialog.setActionListener(new CancelDialog.ActionListener() {
			@Override
			public void onButtonClick(CancelDialog dialog, int buttonIndex, View button) {
				switch (buttonIndex) {
					case BUTTON_SPAM:
						reportTypeValue = 1;
						sendReport(commentId);
						break;
					case BUTTON_SOV:
						reportTypeValue = 2;
						sendReport(commentId);
						break;
					case BUTTON_HARASSMENT:
						reportTypeValue = 3;
						sendReport(commentId);
						break;
					default:
				}
			}

			@Override
			public void onCancelClick(CancelDialog dialog, View button) {
				dialog.dismiss();
			}
		});
		reportTypeDialog.show(getSupportFragmentManager(), CancelDialog.TAG);
	}

	/**
	 * Written by the report-type dialog just before sendReport, so it holds the most recently
	 * chosen type.
	 */
	private int reportTypeValue;

	/**
	 * Hands off to ReportActivity with the comment id, the report type and resourceType set to
	 * false.
	 */
	private void sendReport(String commentId) {
		Intent intentReport = new Intent(CommentActivity.this, ReportActivity.class);
		intentReport.putExtra("id", commentId);
		intentReport.putExtra("reportType", reportTypeValue);
		intentReport.putExtra("resourceType", false);
		startActivity(intentReport);
	}
}
