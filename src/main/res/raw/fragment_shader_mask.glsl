precision mediump float;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float alphaCoefficients;
varying vec2 textureCoordinate;

// The mask's brightness, scaled by the transition's progress, is the image's opacity.
void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float mask = texture2D(inputImageTexture2, textureCoordinate).r;
    gl_FragColor = vec4(color.rgb, color.a * clamp(mask * alphaCoefficients, 0.0, 1.0));
}
