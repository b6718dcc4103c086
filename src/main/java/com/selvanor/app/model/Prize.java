/*
 * Holds one prize, with every field fixed by the constructor. Every field is a String, so default
 * serialization writes the whole object.
 */
package com.selvanor.app.model;

import java.io.Serializable;

/**
 * Serializable because prize lists travel inside a Contest, a Video and fragment arguments.
 */
public class Prize implements Serializable {

    /**
     * No getter returns the id. It is stored only as part of the serialized state.
     */
    private String id;

    private String title;

    private String description;

    private String imageUri;

    public Prize(String id, String title, String description, String imageUri) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUri = imageUri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUri() {
        return imageUri;
    }
}
