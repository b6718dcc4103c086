/*
 * Shows a three-column grid of popular video covers, loaded page by page as the user scrolls, and
 * a list of users found by typing a keyword and pressing the keyboard's search action. Both lists
 * share the screen: a search hides the grid, and an empty search clears the results and brings the
 * grid back. Answers from the managers arrive in callbacks and are dropped once the fragment's
 * view is gone, except a failed popular page, which is only logged. Nothing is loaded for a
 * logged-out user.
 */
package com.selvanor.app.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.UserManager;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.model.Fans;
import com.selvanor.app.model.Video;
import com.selvanor.app.ui.account.UserActivity;
import com.selvanor.app.ui.util.EndlessRecyclerViewScrollListener;
import com.selvanor.app.ui.util.ViewUtil;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.Utils;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Search tab: popular video covers page by page until a search is made; the keyboard's search
 * action looks users up by username, and tapping a result opens that user's screen.
 */
public class SearchFragment extends Fragment {
    private EditText mEtSearch;
    private RecyclerView mRecyclerSearch;
    private TextView mTvNoResults;
    private View mProgressBar;
    private UserManager userManager;
    private SearchAdapter mSearchAdapter;
    private RecyclerView mRecyclerPopular;
    private VideoAdapter mVideoAdapter;
    private VideoManager videoManager = new VideoManager();

    public static Fragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = new UserManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        ViewUtil.adjustViewsToSysBars(view);

        // The pager builds this page next to the home page, also before a logged-out user is
        // sent to onboarding.
        if (FamousPrefsManager.isLoggedIn()) {
            MixpanelUtil.pageLoaded("Search");
            // Only the first page is requested here; later pages come from the scroll listener set
            // up in initViews.
            getPopularVideos(1);
        }
    }

    private void initViews(View view) {
        mEtSearch = (EditText) view.findViewById(R.id.main_et_search);
        mRecyclerSearch = (RecyclerView) view.findViewById(R.id.main_recycler_search);
        mTvNoResults = (TextView) view.findViewById(R.id.main_tv_no_results);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mSearchAdapter = new SearchAdapter(getContext());
        mRecyclerSearch.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerSearch.setAdapter(mSearchAdapter);
        mRecyclerPopular = (RecyclerView) view.findViewById(R.id.main_recycler_popular);
        mVideoAdapter = new VideoAdapter(getContext());
        // The grid and the scroll listener use the same layout manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerPopular.setLayoutManager(gridLayoutManager);
        mRecyclerPopular.setAdapter(mVideoAdapter);
        // Each page number the listener reports goes straight to getPopularVideos, and its answer
        // is appended, so earlier pages are never replaced.
        mRecyclerPopular.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getPopularVideos(page);
            }
        });
    }

    private void getPopularVideos(int page) {
        videoManager.getPopularVideos(page, new OnResponseCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> response) {
                // The view may be gone by the time the answer arrives; then nothing is added.
                if (getView() == null) {
                    return;
                }
                // Appends to the adapter's own list: with 12 covers shown and a page of 12
                // arriving, the grid then holds 24 in server order.
                mVideoAdapter.getmVideoList().addAll(response);
                mVideoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                // A failed page is only logged; the grid keeps the covers it already has and the
                // user sees no message.
                e.printStackTrace();
            }
        });
    }

    private void initListeners() {
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for any other action leaves
                // it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed, so a keyword of only spaces counts as empty and restores the
                    // popular grid instead of searching.
                    searchUsers(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * An empty keyword is not sent; it clears the results and shows the popular videos again. All
     * pages of results arrive together.
     */
    private void searchUsers(String keyword) {
        // Hidden before either branch, so a "no results" text left from an earlier search never
        // stays over a new search or the popular grid.
        mTvNoResults.setVisibility(View.GONE);
        if (TextUtils.isEmpty(keyword)) {
            // A new empty list replaces the results, so the rows from the last search disappear.
            mSearchAdapter.setUsers(new ArrayList<Fans>());
            mRecyclerPopular.setVisibility(View.VISIBLE);
            return;
        }
        // The grid makes room for the results and comes back only after an empty search.
        mRecyclerPopular.setVisibility(View.GONE);
        Utils.hideKeyboardActivity(getActivity());
        mProgressBar.setVisibility(View.VISIBLE);
        MixpanelUtil.search(keyword);
        WelmelioUtil.addSearchEvent();

        userManager.getUserSearch(keyword, new OnResponseCallback<List<Fans>>() {
            @Override
            public void onSuccess(List<Fans> response) {
                // The answer is dropped once the view is gone.
                if (getView() == null) {
                    return;
                }
                // The spinner is hidden only after the view check, since its view may no longer
                // exist.
                mProgressBar.setVisibility(View.GONE);
                mSearchAdapter.setUsers(response);
                // The empty-state text shows only when the server answers with zero users; for 3
                // users the text is hidden and 3 rows are shown.
                mTvNoResults.setVisibility(response.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // The error is printed before this check, so it is logged even when the view is
                // gone and no dialog can be shown.
                if (getView() == null) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Dialogs.simpleDialog(getContext(), e.getMessage());
            }
        });
    }

    /**
     * One row per user found: picture and username. A tap on the row opens the user.
     */
    static class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.UserViewHolder> {
        private Context mContext;
        private List<Fans> mUsers = new ArrayList<>();

        SearchAdapter(Context context) {
            mContext = context;
        }

        void setUsers(List<Fans> users) {
            // Keeps the list it is given rather than a copy, so the list handed in becomes the
            // adapter's data.
            mUsers = users;
            notifyDataSetChanged();
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item_search_user, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            final Fans user = mUsers.get(position);
            // The name is shown through the user_name_format string resource rather than as it
            // comes.
            holder.tvUsername.setText(mContext.getString(R.string.user_name_format, user.getName()));
            // Search results may come without pictures; those rows show the default avatar.
            if (user.getPictures() != null && !user.getPictures().isEmpty() && !TextUtils.isEmpty(user.getPictures().get(0))) {
                ViewUtil.loadUserProfilePicture(mContext, user.getPictures().get(0), holder.ivUser);
            } else {
                Picasso.with(mContext).load(ViewUtil.getUserAvatar()).into(holder.ivUser);
            }
            // A new listener is set on each bind and captures this position's user, so a recycled
            // row opens the user it currently shows, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the screen of the tapped user by that user's id.
                    UserActivity.startInstance(mContext, user.getUserId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mUsers.size();
        }

        /**
         * Finds the picture and name views once per inflated row, so binding does not look them up
         * again.
         */
        static class UserViewHolder extends RecyclerView.ViewHolder {
            ImageView ivUser;
            TextView tvUsername;

            UserViewHolder(View itemView) {
                super(itemView);
                ivUser = (ImageView) itemView.findViewById(R.id.main_iv_search_user);
                tvUsername = (TextView) itemView.findViewById(R.id.main_tv_search_user);
            }
        }
    }
}
