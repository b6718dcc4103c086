package com.sherazkhilji.videffect.effects;

import com.sherazkhilji.videffect.interfaces.ShaderInterface;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here: each colour channel turned into its complement.
 */
public class InvertColorsEffect implements ShaderInterface {

    @Override
    public String getShader() {
        return Shaders.fragment("vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "gl_FragColor = vec4(1.0 - color.rgb, color.a);");
    }
}
