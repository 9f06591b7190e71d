attribute vec4 vPosition;
attribute vec2 vTexCoord;

varying vec2 textureCoordinate;

void main() {
	gl_Position = vPosition;
	textureCoordinate = vTexCoord;
}
