attribute vec4 vPosition;
attribute vec2 vTexCoord;

uniform float texelWidthOffset;
uniform float texelHeightOffset;
uniform float blurSize;

varying vec2 textureCoordinate;
varying vec2 blurStep;

void main() {
	gl_Position = vPosition;
	textureCoordinate = vTexCoord;
	blurStep = blurSize * vec2(texelWidthOffset, texelHeightOffset);
}
