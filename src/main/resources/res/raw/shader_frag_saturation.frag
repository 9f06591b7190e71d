precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float saturation;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	vec3 gray = vec3(dot(color.rgb, W));
	gl_FragColor = vec4(mix(gray, color.rgb, saturation), color.a);
}
