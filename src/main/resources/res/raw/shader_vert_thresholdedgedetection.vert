// The eight neighbours of each texel, one texel (texelWidth, texelHeight) away.
attribute vec4 vPosition;
attribute vec2 vTexCoord;

uniform float texelWidth;
uniform float texelHeight;

varying vec2 textureCoordinate;
varying vec2 leftTextureCoordinate;
varying vec2 rightTextureCoordinate;
varying vec2 topTextureCoordinate;
varying vec2 topLeftTextureCoordinate;
varying vec2 topRightTextureCoordinate;
varying vec2 bottomTextureCoordinate;
varying vec2 bottomLeftTextureCoordinate;
varying vec2 bottomRightTextureCoordinate;

void main() {
	gl_Position = vPosition;

	vec2 dx = vec2(texelWidth, 0.0);
	vec2 dy = vec2(0.0, texelHeight);

	textureCoordinate = vTexCoord;
	leftTextureCoordinate = vTexCoord - dx;
	rightTextureCoordinate = vTexCoord + dx;
	topTextureCoordinate = vTexCoord - dy;
	topLeftTextureCoordinate = vTexCoord - dx - dy;
	topRightTextureCoordinate = vTexCoord + dx - dy;
	bottomTextureCoordinate = vTexCoord + dy;
	bottomLeftTextureCoordinate = vTexCoord - dx + dy;
	bottomRightTextureCoordinate = vTexCoord + dx + dy;
}
