package com.welmelio.sdk.inapp;

import com.welmelio.sdk.WelmelioUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One renderable layout of a message. A template is only built when it has an id, a type, a
 * non-negative subtype, a message text, a background color and at least one button.
 */
public class RichInAppMessageTemplate {

    private static final String TEMPLATE_ID_KEY = "templateId";
    private static final String TYPE_KEY = "type";
    private static final String SUBTYPE_KEY = "subtype";
    private static final String FALLBACK_SUBTYPE_KEY = "fallback_subtype";
    private static final String ATTRIBUTES_KEY = "attributes";
    private static final String TITLE_OBJECT_KEY = "title";
    private static final String MESSAGE_OBJECT_KEY = "message";
    private static final String BACKGROUND_COLOR_KEY = "bgcolor";
    private static final String BUTTONS_KEY = "buttons";
    private static final String IMAGES_KEY = "images";

    private final String id;
    private final String type;
    private final int subtype;
    private final int fallbackSubtype;
    private final RichInAppMessageText title;
    private final RichInAppMessageText message;
    private final int backgroundColorAsInt;
    private final Map<String, RichInAppMessageButton> buttons;
    private final Map<String, RichInAppMessageImage> images;
    private final Map<String, String> attributes;

    RichInAppMessageTemplate(String templateId, String templateType, int templateSubtype, int templateFallbackSubtype,
                             RichInAppMessageText templateTitle, RichInAppMessageText templateMessage,
                             Map<String, RichInAppMessageButton> templateButtons,
                             int templateBackgroundColor, Map<String, RichInAppMessageImage> templateImages,
                             Map<String, String> templateAttributes) {
        id = templateId;
        type = templateType;
        subtype = templateSubtype;
        fallbackSubtype = templateFallbackSubtype;
        title = templateTitle;
        message = templateMessage;
        buttons = templateButtons;
        backgroundColorAsInt = templateBackgroundColor;
        images = templateImages;
        attributes = templateAttributes;
    }

    String getId() {
        return id;
    }

    String getType() {
        return type;
    }

    int getSubtype() {
        return subtype;
    }

    int getFallbackSubtype() {
        return fallbackSubtype;
    }

    RichInAppMessageText getTitle() {
        return title;
    }

    RichInAppMessageText getMessage() {
        return message;
    }

    int getBackgroundColorAsInt() {
        return backgroundColorAsInt;
    }

    Map<String, RichInAppMessageButton> getButtons() {
        return buttons;
    }

    Map<String, RichInAppMessageImage> getImages() {
        return images;
    }

    public static RichInAppMessageTemplate parseRichInAppMessageTemplate(JSONObject templateObject) {
        RichInAppMessageTemplate parsedTemplate = null;
        if (!WelmelioUtils.isNullOrEmpty(templateObject)) {
            // All three keys must be present. Otherwise the template is rejected before any other
            // field is read.
            if (!templateObject.has(TEMPLATE_ID_KEY) || !templateObject.has(TYPE_KEY) ||
                    !templateObject.has(SUBTYPE_KEY)) {
                return parsedTemplate;
            }
            String id = templateObject.optString(TEMPLATE_ID_KEY);
            String type = templateObject.optString(TYPE_KEY);
            // A negative or non-numeric subtype becomes -1 or below and fails the check below.
            int subType = templateObject.optInt(SUBTYPE_KEY, -1);
            if (!WelmelioUtils.isNullOrEmpty(id) && !WelmelioUtils.isNullOrEmpty(type) && subType >= 0) {
                // An absent fallback subtype is stored as -1. It does not reject the template.
                int fallbackSubtype = templateObject.optInt(FALLBACK_SUBTYPE_KEY, -1);
                // Title is optional and may stay null. Message is required further down.
                RichInAppMessageText title = RichInAppMessageText.parseRichInAppMessageText(templateObject.optJSONObject(TITLE_OBJECT_KEY));
                RichInAppMessageText message = RichInAppMessageText.parseRichInAppMessageText(templateObject.optJSONObject(MESSAGE_OBJECT_KEY));
                Integer backgroundColorAsInt = -1; // default white
                if (templateObject.has(BACKGROUND_COLOR_KEY)) {
                    // A present but unparsable color can come back null, which rejects the
                    // template. This is why the type is Integer and not int.
                    backgroundColorAsInt = WelmelioUtils.getIntColorFromColorObject(templateObject.optJSONObject(BACKGROUND_COLOR_KEY));
                }
                templateObject.optJSONObject(ATTRIBUTES_KEY);
                // A missing images key gives an empty map and is accepted. One bad image entry
                // gives null and rejects the template.
                Map<String, RichInAppMessageImage> images = (Map<String, RichInAppMessageImage>)
                        getMapFromJSONObject(templateObject.optJSONObject(IMAGES_KEY), RichInAppMessageImage.class);
                if (images == null) {
                    return parsedTemplate;
                }
                // A missing buttons key gives an empty map, which is rejected below. One bad
                // button rejects the template here.
                Map<String, RichInAppMessageButton> buttons = (Map<String, RichInAppMessageButton>)
                        getMapFromJSONObject(templateObject.optJSONObject(BUTTONS_KEY), RichInAppMessageButton.class);
                if (buttons == null) {
                    return parsedTemplate;
                }
                // Null background color is not allowed here
                if (message != null && backgroundColorAsInt != null &&
                        !WelmelioUtils.isNullOrEmpty(buttons)) {
                    parsedTemplate = new RichInAppMessageTemplateBuilder(id, type, subType, title, message,
                            buttons).fallbackSubtype(fallbackSubtype).backgroundColorAsInt(backgroundColorAsInt).images(images).build();
                } else {
                    return parsedTemplate;
                }
            }
        }
        return parsedTemplate;
    }

    /**
     * Returns an empty map for a null or empty object. Returns null as soon as any entry fails to
     * parse. Any class other than image or button skips every entry. HashMap does not keep JSON
     * key order.
     */
    private static Map<String, ? extends Object> getMapFromJSONObject(JSONObject mapObject, Class<?> classType) {
        Map<String, Object> mapFromObject = new HashMap<String, Object>();
        if (!WelmelioUtils.isNullOrEmpty(mapObject)) {
            Iterator<?> iter = mapObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                JSONObject currentObject = mapObject.optJSONObject(key);
                if (classType == RichInAppMessageImage.class) {
                    RichInAppMessageImage image = RichInAppMessageImage.parseRichInAppMessageImage(currentObject);
                    if (image == null) {
                        return null;
                    } else {
                        mapFromObject.put(key, image);
                    }
                } else if (classType == RichInAppMessageButton.class) {
                    // The map key is passed to the button parser as well as used as the map key.
                    RichInAppMessageButton button = RichInAppMessageButton.parseRichInAppMessageButton(key, currentObject);
                    if (button == null) {
                        return null;
                    } else {
                        mapFromObject.put(key, button);
                    }
                }
            }
        }
        return mapFromObject;
    }

    /**
     * Fields that are not set through a builder method reach the constructor as their Java
     * defaults: 0 for ints, null for objects.
     */
    static class RichInAppMessageTemplateBuilder {
        private String id;
        private String type;
        private int subtype;
        private int fallbackSubtype;
        private RichInAppMessageText message;
        private Map<String, RichInAppMessageButton> buttons;
        private int backgroundColorAsInt;
        private RichInAppMessageText title;
        private Map<String, RichInAppMessageImage> images;
        private Map<String, String> attributes;

        RichInAppMessageTemplateBuilder(String id, String type, int subtype,
                                        RichInAppMessageText title, RichInAppMessageText message,
                                        Map<String, RichInAppMessageButton> buttons) {
            this.id = id;
            this.type = type;
            this.subtype = subtype;
            this.title = title;
            this.message = message;
            this.buttons = buttons;
        }

        RichInAppMessageTemplateBuilder fallbackSubtype(int fallbackSubtype) {
            this.fallbackSubtype = fallbackSubtype;
            return this;
        }

        RichInAppMessageTemplateBuilder backgroundColorAsInt(int backgroundColorAsInt) {
            this.backgroundColorAsInt = backgroundColorAsInt;
            return this;
        }

        RichInAppMessageTemplateBuilder images(Map<String, RichInAppMessageImage> images) {
            this.images = images;
            return this;
        }

        RichInAppMessageTemplate build() {
            return new RichInAppMessageTemplate(id, type, subtype, fallbackSubtype, title, message,
                    buttons, backgroundColorAsInt, images, attributes);
        }

    }

}
