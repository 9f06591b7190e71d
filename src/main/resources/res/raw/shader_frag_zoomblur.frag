precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform vec2 blurCenter;
uniform float blurSize;

// Averages nine samples along the line to blurCenter; the blur grows away from the centre.
void main() {
	vec2 stride = (blurCenter - textureCoordinate) * blurSize / 50.0;
	vec4 sum = vec4(0.0);
	for (int i = -4; i <= 4; i++) {
		sum += texture2D(sTexture, textureCoordinate + stride * float(i));
	}
	gl_FragColor = sum / 9.0;
}
