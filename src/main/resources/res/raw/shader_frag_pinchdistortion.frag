precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float aspectRatio;
uniform vec2 center;
uniform float radius;
uniform float scale;

// Shrinks the area inside radius towards center: samples move outwards.
void main() {
	// distance measured in units of the width: y is scaled by aspectRatio (height / width)
	vec2 offset = textureCoordinate - center;
	float d = length(vec2(offset.x, offset.y * aspectRatio));
	if (d < radius) {
		offset *= 1.0 + ((radius - d) / radius) * scale;
	}
	gl_FragColor = texture2D(sTexture, center + offset);
}
