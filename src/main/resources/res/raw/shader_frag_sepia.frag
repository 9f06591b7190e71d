precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform mat4 colorMatrix;
uniform float intensity;

void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	gl_FragColor = mix(color, color * colorMatrix, intensity);
}
