precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform vec2 center;
uniform float radius;
uniform float angle;

// Turns the image inside radius around center, most at the centre and not at all at the rim.
void main() {
	vec2 offset = textureCoordinate - center;
	float d = length(offset);
	if (d < radius) {
		float amount = (radius - d) / radius;
		float theta = amount * amount * angle * 8.0;
		float c = cos(theta);
		float s = sin(theta);
		offset = vec2(offset.x * c - offset.y * s, offset.x * s + offset.y * c);
	}
	gl_FragColor = texture2D(sTexture, center + offset);
}
