precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float aspectRatio;
uniform vec2 center;
uniform float radius;
uniform float scale;

// Magnifies the area inside radius: samples move towards center.
void main() {
	// distance measured in units of the width: y is scaled by aspectRatio (height / width)
	vec2 offset = textureCoordinate - center;
	float d = length(vec2(offset.x, offset.y * aspectRatio));
	if (d < radius) {
		float amount = 1.0 - ((radius - d) / radius) * scale;
		offset *= amount * amount;
	}
	gl_FragColor = texture2D(sTexture, center + offset);
}
