precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float dist;
uniform float slope;

// Removes (dist > 0) or adds (dist < 0) a white haze that changes from top to bottom by slope.
void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	float haze = textureCoordinate.y * slope + dist;
	gl_FragColor = vec4((color.rgb - vec3(haze)) / (1.0 - haze), color.a);
}
