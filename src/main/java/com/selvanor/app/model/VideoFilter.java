/*
 * Pairs a display name with two forms of the same visual effect: an OpenGL shader and a
 * VideoProcessor effect. Both come from the constructor and are exposed unchanged. getAllFilters
 * builds the list of offered filters, starting with the shared NO_FILTER entry.
 */
package com.selvanor.app.model;

import com.selvanor.app.business.media.VideoProcessor;
import com.sherazkhilji.videffect.effects.BlackAndWhiteEffect;
import com.sherazkhilji.videffect.effects.BrightnessEffect;
import com.sherazkhilji.videffect.effects.InvertColorsEffect;
import com.sherazkhilji.videffect.effects.NoEffect;
import com.sherazkhilji.videffect.effects.SharpnessEffect;
import com.sherazkhilji.videffect.interfaces.ShaderInterface;

import java.util.ArrayList;
import java.util.List;

public class VideoFilter {

    /**
     * Its ffmpeg effect is null, so code that reads getFfmpegEffect() must handle null for this
     * entry.
     */
    public static final VideoFilter NO_FILTER = new VideoFilter("None", new NoEffect(), null);

    private ShaderInterface openGlEffect;
    private VideoProcessor.VideoEffect ffmpegEffect;
    private String name;

    public VideoFilter(String name, ShaderInterface openGlEffect, VideoProcessor.VideoEffect ffmpegEffect) {
        this.openGlEffect = openGlEffect;
        this.name = name;
        this.ffmpegEffect = ffmpegEffect;
    }

    /**
     * Builds a new list on every call; only NO_FILTER is the same instance each time, so it can be
     * recognised by reference. The arguments 2 and 1.5f are passed to the effect constructors as
     * given.
     */
    public static List<VideoFilter> getAllFilters() {
        List<VideoFilter> filters = new ArrayList<>();
        filters.add(NO_FILTER);
        filters.add(new VideoFilter("Black and White", new BlackAndWhiteEffect(), VideoProcessor.VideoEffect.BLACK_WHITE));
        filters.add(new VideoFilter("Brightness", new BrightnessEffect(2), VideoProcessor.VideoEffect.BRIGHTNESS));
        filters.add(new VideoFilter("Invert colors", new InvertColorsEffect(), VideoProcessor.VideoEffect.INVERTED_COLORS));
        filters.add(new VideoFilter("Sharpness", new SharpnessEffect(1.5f), VideoProcessor.VideoEffect.SHARPNESS));
        return filters;
    }

    public VideoProcessor.VideoEffect getFfmpegEffect() {
        return ffmpegEffect;
    }

    public String getName() {
        return name;
    }

    public ShaderInterface getOpenGlEffect() {
        return openGlEffect;
    }
}
