precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float fractionalWidthOfPixel;
uniform float aspectRatio;
uniform float dotScaling;

// A round dot of the block's centre colour in every block, dotScaling of the block wide.
void main() {
	vec2 block = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);
	vec2 center = (floor(textureCoordinate / block) + 0.5) * block;
	vec2 offset = (textureCoordinate - center) / block;
	float inside = 1.0 - step(0.5 * dotScaling, length(offset));
	vec4 color = texture2D(sTexture, center);
	gl_FragColor = vec4(color.rgb * inside, color.a);
}
