precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform vec2 center;
uniform vec2 pixelSize;

// Blocks in polar coordinates around center: pixelSize.x steps the radius, pixelSize.y the angle
// (as a fraction of a turn).
void main() {
	vec2 offset = textureCoordinate - center;
	float radius = length(offset);
	float angle = atan(offset.y, offset.x) / 6.2831853;

	radius = (floor(radius / pixelSize.x) + 0.5) * pixelSize.x;
	angle = (floor(angle / pixelSize.y) + 0.5) * pixelSize.y * 6.2831853;

	gl_FragColor = texture2D(sTexture, center + radius * vec2(cos(angle), sin(angle)));
}
