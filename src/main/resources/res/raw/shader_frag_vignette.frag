precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float vignetteStart;
uniform float vignetteEnd;

const vec2 vignetteCenter = vec2(0.5, 0.5);
const vec3 vignetteColor = vec3(0.0, 0.0, 0.0);

void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	float amount = smoothstep(vignetteStart, vignetteEnd, distance(textureCoordinate, vignetteCenter));
	gl_FragColor = vec4(mix(color.rgb, vignetteColor, amount), color.a);
}
