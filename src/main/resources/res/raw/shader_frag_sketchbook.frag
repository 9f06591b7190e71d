precision mediump float;

uniform sampler2D sTexture;

varying vec2 textureCoordinate;
varying vec2 leftTextureCoordinate;
varying vec2 rightTextureCoordinate;
varying vec2 topTextureCoordinate;
varying vec2 topLeftTextureCoordinate;
varying vec2 topRightTextureCoordinate;
varying vec2 bottomTextureCoordinate;
varying vec2 bottomLeftTextureCoordinate;
varying vec2 bottomRightTextureCoordinate;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

float lum(vec2 coordinate) {
	return dot(texture2D(sTexture, coordinate).rgb, W);
}

// Sobel gradient length of the luminance.
float edge() {
	float tl = lum(topLeftTextureCoordinate);
	float t = lum(topTextureCoordinate);
	float tr = lum(topRightTextureCoordinate);
	float l = lum(leftTextureCoordinate);
	float r = lum(rightTextureCoordinate);
	float bl = lum(bottomLeftTextureCoordinate);
	float b = lum(bottomTextureCoordinate);
	float br = lum(bottomRightTextureCoordinate);
	float gx = (tr + 2.0 * r + br) - (tl + 2.0 * l + bl);
	float gy = (bl + 2.0 * b + br) - (tl + 2.0 * t + tr);
	return length(vec2(gx, gy));
}

// Pencil sketch: dark lines on white where edges are.
void main() {
	gl_FragColor = vec4(vec3(1.0 - edge()), 1.0);
}
