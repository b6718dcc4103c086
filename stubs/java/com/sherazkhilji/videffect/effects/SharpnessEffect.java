package com.sherazkhilji.videffect.effects;

import com.sherazkhilji.videffect.interfaces.ShaderInterface;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here: each pixel pushed away from the mean of its four neighbours by the sharpness amount
 * (0 leaves the video as it is). The neighbours lie one step of the uniform stepSize away.
 */
public class SharpnessEffect implements ShaderInterface {

    private final float sharpness;

    public SharpnessEffect(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public String getShader() {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "uniform vec2 stepSize;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "vec3 around = (texture2D(sTexture, vTextureCoord + vec2(stepSize.x, 0.0)).rgb\n"
                + " + texture2D(sTexture, vTextureCoord - vec2(stepSize.x, 0.0)).rgb\n"
                + " + texture2D(sTexture, vTextureCoord + vec2(0.0, stepSize.y)).rgb\n"
                + " + texture2D(sTexture, vTextureCoord - vec2(0.0, stepSize.y)).rgb) / 4.0;\n"
                + "gl_FragColor = vec4(clamp(color.rgb + (color.rgb - around) * " + sharpness
                + ", 0.0, 1.0), color.a);\n"
                + "}\n";
    }
}
