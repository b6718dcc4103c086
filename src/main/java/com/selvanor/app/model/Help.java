package com.selvanor.app.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * One entry of the help list: a question (title) whose children are the answers, or an answer
 * (description) shown under its question.
 */
public class Help implements ParentListItem {
    private String title;
    private String description;
    private List<Help> children;

    /**
     * An answer row.
     */
    public Help(String description) {
        this.description = description;
    }

    /**
     * A question row with its answers.
     */
    public Help(String title, List<Help> children) {
        this.title = title;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public List<Help> getChildItemList() {
        return children;
    }

    /**
     * Questions start collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
