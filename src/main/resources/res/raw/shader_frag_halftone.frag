precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float frequency;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

// Black dots on white, frequency cells across; a darker cell has a larger dot.
void main() {
	float cell = 1.0 / frequency;
	vec2 center = (floor(textureCoordinate / cell) + 0.5) * cell;
	float luminance = dot(texture2D(sTexture, center).rgb, W);
	float radius = 0.7071 * cell * sqrt(1.0 - luminance);
	float ink = 1.0 - step(radius, distance(textureCoordinate, center));
	gl_FragColor = vec4(vec3(1.0 - ink), 1.0);
}
