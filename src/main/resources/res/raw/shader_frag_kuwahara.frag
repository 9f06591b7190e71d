precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform int radius;
uniform float texelWidth;
uniform float texelHeight;

const int MAX_RADIUS = 6;

// Kuwahara: of the four (radius+1)^2 quadrants meeting at the texel, the one with the least
// colour variance gives its mean. radius is used up to MAX_RADIUS.
void main() {
	vec3 m0 = vec3(0.0); vec3 m1 = vec3(0.0); vec3 m2 = vec3(0.0); vec3 m3 = vec3(0.0);
	vec3 s0 = vec3(0.0); vec3 s1 = vec3(0.0); vec3 s2 = vec3(0.0); vec3 s3 = vec3(0.0);

	for (int j = -MAX_RADIUS; j <= MAX_RADIUS; j++) {
		for (int i = -MAX_RADIUS; i <= MAX_RADIUS; i++) {
			if (i < -radius || i > radius || j < -radius || j > radius) continue;
			vec3 c = texture2D(sTexture, textureCoordinate + vec2(float(i) * texelWidth, float(j) * texelHeight)).rgb;
			vec3 cc = c * c;
			if (i <= 0 && j <= 0) { m0 += c; s0 += cc; }
			if (i >= 0 && j <= 0) { m1 += c; s1 += cc; }
			if (i <= 0 && j >= 0) { m2 += c; s2 += cc; }
			if (i >= 0 && j >= 0) { m3 += c; s3 += cc; }
		}
	}

	float n = float((radius + 1) * (radius + 1));
	m0 /= n; m1 /= n; m2 /= n; m3 /= n;
	float v0 = dot(s0 / n - m0 * m0, vec3(1.0));
	float v1 = dot(s1 / n - m1 * m1, vec3(1.0));
	float v2 = dot(s2 / n - m2 * m2, vec3(1.0));
	float v3 = dot(s3 / n - m3 * m3, vec3(1.0));

	vec3 result = m0;
	float least = v0;
	if (v1 < least) { least = v1; result = m1; }
	if (v2 < least) { least = v2; result = m2; }
	if (v3 < least) { result = m3; }
	gl_FragColor = vec4(result, texture2D(sTexture, textureCoordinate).a);
}
