package com.sherazkhilji.videffect.effects;

import com.sherazkhilji.videffect.interfaces.ShaderInterface;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here: grey levels from the luma of each pixel.
 */
public class BlackAndWhiteEffect implements ShaderInterface {

    @Override
    public String getShader() {
        return Shaders.fragment("vec4 color = texture2D(sTexture, vTextureCoord);\n"
                + "float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                + "gl_FragColor = vec4(luma, luma, luma, color.a);");
    }
}
