package com.sherazkhilji.videffect.effects;

import com.sherazkhilji.videffect.interfaces.ShaderInterface;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here: the effect that shows the video as it is.
 */
public class NoEffect implements ShaderInterface {

    @Override
    public String getShader() {
        return Shaders.fragment("gl_FragColor = texture2D(sTexture, vTextureCoord);");
    }
}
