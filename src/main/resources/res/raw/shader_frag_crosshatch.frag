precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform float crossHatchSpacing;
uniform float lineWidth;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);

// Diagonal lines every crossHatchSpacing; darker areas get more line directions.
void main() {
	float luminance = dot(texture2D(sTexture, textureCoordinate).rgb, W);
	vec2 p = textureCoordinate;
	float s = crossHatchSpacing;
	float shift = 0.5 * s;
	float ink = 0.0;
	if (luminance < 1.00 && mod(p.x + p.y, s) < lineWidth) ink = 1.0;
	if (luminance < 0.75 && mod(p.x - p.y, s) < lineWidth) ink = 1.0;
	if (luminance < 0.50 && mod(p.x + p.y - shift, s) < lineWidth) ink = 1.0;
	if (luminance < 0.30 && mod(p.x - p.y - shift, s) < lineWidth) ink = 1.0;
	gl_FragColor = vec4(vec3(1.0 - ink), 1.0);
}
