precision mediump float;
uniform sampler2D sTexture;
uniform vec4 textColor;
uniform vec4 highlightColor;
uniform float progress;
varying vec2 vTextureCoord;

// The lyric line is drawn white on transparent; the part left of progress takes the highlight
// colour, the rest the text colour.
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    vec4 tint = vTextureCoord.x < progress ? highlightColor : textColor;
    gl_FragColor = vec4(tint.rgb, color.a * tint.a);
}
