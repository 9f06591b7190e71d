precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float shadows;
uniform float highlights;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

// shadows 0 and highlights 1 leave the image as it is. More shadows lifts the dark parts, less
// highlights lowers the bright parts; the colour keeps its hue.
void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	float luminance = dot(color.rgb, W);
	float lift = shadows * (1.0 - smoothstep(0.0, 0.5, luminance)) * 0.5;
	float drop = (1.0 - highlights) * smoothstep(0.5, 1.0, luminance) * 0.5;
	float target = clamp(luminance + lift - drop, 0.0, 1.0);
	gl_FragColor = vec4(color.rgb * (target / max(luminance, 0.0001)), color.a);
}
