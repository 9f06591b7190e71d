attribute vec4 vPosition;
attribute vec2 vTexCoord;

uniform float imageWidthFactor;
uniform float imageHeightFactor;
uniform float sharpness;

varying vec2 textureCoordinate;
varying vec2 leftTextureCoordinate;
varying vec2 rightTextureCoordinate;
varying vec2 topTextureCoordinate;
varying vec2 bottomTextureCoordinate;
varying float centerMultiplier;
varying float edgeMultiplier;

void main() {
	gl_Position = vPosition;

	vec2 dx = vec2(imageWidthFactor, 0.0);
	vec2 dy = vec2(0.0, imageHeightFactor);
	textureCoordinate = vTexCoord;
	leftTextureCoordinate = vTexCoord - dx;
	rightTextureCoordinate = vTexCoord + dx;
	topTextureCoordinate = vTexCoord - dy;
	bottomTextureCoordinate = vTexCoord + dy;

	centerMultiplier = 1.0 + 4.0 * sharpness;
	edgeMultiplier = sharpness;
}
