/*
 * Builds the consent line from the agree text, a bold clickable terms-of-use phrase, the separator
 * " & " and a bold clickable privacy-policy phrase. Each phrase opens WebViewContainer with its
 * own URL extra. The screen argument gives white text for ONBOARDING and gray for SIGN_UP; any
 * other value adds no color span. The links respond only if the TextView uses LinkMovementMethod,
 * as OnboardingThirdFragment sets it.
 */
package com.selvanor.app.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.selvanor.app.R;
import com.selvanor.app.ui.WebViewContainer;
import com.selvanor.app.util.Constants;

public class TermsAndPrivacySpannable {
    private static final String AND = " & ";

    /**
     * Every string is read from resources at call time. The captured context is used by both click
     * handlers to start the web view.
     */
    public final static SpannableStringBuilder setupSpannable(final Context context, final String screen) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String termsAgree = context.getString(R.string.agree_terms_txt);

        String termsOfUse = context.getString(R.string.terms_of_use);
        String privacy = context.getString(R.string.privacy_policy);

        builder.append(termsAgree);

        SpannableString termsSpannable = new SpannableString(termsOfUse);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intentTerms = new Intent(context, WebViewContainer.class);
                intentTerms.putExtra(Constants.EXTRA_WEB_VIEW_URL, Constants.URL_TERMS_OF_USE);
                context.startActivity(intentTerms);
            }
        };
        // The span covers the whole phrase and is exclusive at both ends, so the " & " appended
        // right after it does not become part of the link.
        termsSpannable.setSpan(clickableSpan, 0, termsOfUse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Constants.ONBOARDING.equals(screen)) {
            // For example, on the onboarding screen "Terms of Use" ends up white, bold and
            // clickable across its full length.
            termsSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorWhite)),
                    0, termsOfUse.length(), 0);
        } else if (Constants.SIGN_UP.equals(screen)) {
            termsSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGray)),
                    0, termsOfUse.length(), 0);
        }
        termsSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, termsOfUse.length(), 0);
        builder.append(termsSpannable);

        // The separator is appended as plain text with no spans, so it is neither bold nor
        // clickable.
        builder.append(AND);

        SpannableString privacySpannable = new SpannableString(privacy);
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intentPrivacy = new Intent(context, WebViewContainer.class);
                intentPrivacy.putExtra(Constants.EXTRA_WEB_VIEW_URL, Constants.URL_PRIVACY_POLICY);
                context.startActivity(intentPrivacy);
            }
        };
        // Same layout as the terms phrase, but the click opens the privacy policy URL instead.
        privacySpannable.setSpan(clickablePrivacy, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Constants.ONBOARDING.equals(screen)) {
            privacySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorWhite)),
                    0, privacy.length(), 0);
        } else if (Constants.SIGN_UP.equals(screen)) {
            privacySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGray)),
                    0, privacy.length(), 0);
        }
        privacySpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, privacy.length(), 0);
        builder.append(privacySpannable);

        return builder;
    }

}
