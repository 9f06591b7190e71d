precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float threshold;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	gl_FragColor = vec4(vec3(step(threshold, dot(color.rgb, W))), color.a);
}
