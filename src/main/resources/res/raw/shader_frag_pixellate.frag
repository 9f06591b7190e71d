precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float fractionalWidthOfPixel;
uniform float aspectRatio;

// Every block takes the colour at its centre. aspectRatio is height / width, so blocks are square.
void main() {
	vec2 block = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);
	vec2 center = (floor(textureCoordinate / block) + 0.5) * block;
	gl_FragColor = texture2D(sTexture, center);
}
