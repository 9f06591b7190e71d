precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform vec3 firstColor;
uniform vec3 secondColor;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

// Dark parts take firstColor, bright parts secondColor.
void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	gl_FragColor = vec4(mix(firstColor, secondColor, dot(color.rgb, W)), color.a);
}
