precision mediump float;
uniform sampler2D sTexture;
uniform vec4 textColor;
varying vec2 vTextureCoord;

// The lyric bitmap is drawn white on transparent; the line's colour tints it.
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    gl_FragColor = vec4(textColor.rgb, color.a * textColor.a);
}
