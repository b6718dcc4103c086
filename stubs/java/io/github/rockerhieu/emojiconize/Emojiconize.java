package io.github.rockerhieu.emojiconize;

import android.app.Activity;

/*
 * A small stand-in for the Emojiconize library (io.github.rockerhieu.emojiconize), which is not
 * served here. The real one swaps the activity's text views for ones that draw emoji with its own
 * images; this one passes through and leaves the views as they are (the platform draws emoji).
 */
public class Emojiconize {

    private Emojiconize() {
    }

    public static Builder activity(Activity activity) {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public void go() {
        }
    }
}
