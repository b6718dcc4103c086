package com.sherazkhilji.videffect.effects;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here: the frame shared by the effects' fragment shaders.
 */
final class Shaders {

    private Shaders() {
    }

    static String fragment(String body) {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + body + "\n"
                + "}\n";
    }
}
