precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float intensity;
uniform vec3 filterColor;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

// Overlay of the luminance with filterColor, mixed with the source by intensity.
void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	float luminance = dot(color.rgb, W);
	vec3 dark = 2.0 * luminance * filterColor;
	vec3 light = 1.0 - 2.0 * (1.0 - luminance) * (1.0 - filterColor);
	vec3 tinted = mix(dark, light, step(0.5, luminance));
	gl_FragColor = vec4(mix(color.rgb, tinted, intensity), color.a);
}
