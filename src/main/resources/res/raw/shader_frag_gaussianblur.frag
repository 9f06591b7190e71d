precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
varying vec2 blurStep;

// 3x3 Gaussian (1 2 1 / 2 4 2 / 1 2 1) / 16, the taps blurStep apart.
void main() {
	vec2 dx = vec2(blurStep.x, 0.0);
	vec2 dy = vec2(0.0, blurStep.y);
	vec4 sum = texture2D(sTexture, textureCoordinate) * 4.0;
	sum += (texture2D(sTexture, textureCoordinate - dx) + texture2D(sTexture, textureCoordinate + dx)
			+ texture2D(sTexture, textureCoordinate - dy) + texture2D(sTexture, textureCoordinate + dy)) * 2.0;
	sum += texture2D(sTexture, textureCoordinate - dx - dy) + texture2D(sTexture, textureCoordinate + dx - dy)
			+ texture2D(sTexture, textureCoordinate - dx + dy) + texture2D(sTexture, textureCoordinate + dx + dy);
	gl_FragColor = sum / 16.0;
}
