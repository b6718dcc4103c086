package com.sherazkhilji.videffect.effects;

import com.sherazkhilji.videffect.interfaces.ShaderInterface;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here: every channel multiplied by the brightness factor (1 leaves the video as it is).
 */
public class BrightnessEffect implements ShaderInterface {

    private final float brightness;

    public BrightnessEffect(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public String getShader() {
        return Shaders.fragment("vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "gl_FragColor = vec4(clamp(color.rgb * " + brightness + ", 0.0, 1.0), color.a);");
    }
}
