package com.sherazkhilji.videffect.interfaces;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here: a preview effect, given as the source of an OpenGL ES fragment shader. The stand-in's
 * VideoSurfaceView does not render it (no GL renderer is rebuilt); it only holds it.
 */
public interface ShaderInterface {

    /**
     * A fragment shader over the external video texture sTexture at vTextureCoord.
     */
    String getShader();
}
