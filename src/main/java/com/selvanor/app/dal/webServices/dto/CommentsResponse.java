/*
 * Pairs a list of CommentResponse items with a separate integer count. The count is not derived
 * from the list's size, and the two may differ.
 */
package com.selvanor.app.dal.webServices.dto;

import java.util.List;

public class CommentsResponse {
    int mCommentsCount;
    List<CommentResponse> mCommentResponses;

    /**
     * This overload leaves mCommentsCount at Java's default of 0 until setCommentsCount is called.
     */
    public CommentsResponse(List<CommentResponse> commentResponses) {
        mCommentResponses = commentResponses;
    }

    public CommentsResponse(int commentsCount, List<CommentResponse> commentResponses) {
        mCommentsCount = commentsCount;
        mCommentResponses = commentResponses;
    }

    public List<CommentResponse> getCommentResponses() {
        return mCommentResponses;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        mCommentsCount = commentsCount;
    }
}
