precision mediump float;

uniform sampler2D sTexture;

varying vec2 textureCoordinate;
varying vec2 leftTextureCoordinate;
varying vec2 rightTextureCoordinate;
varying vec2 topTextureCoordinate;
varying vec2 bottomTextureCoordinate;
varying float centerMultiplier;
varying float edgeMultiplier;

// Unsharp mask: the centre weighed up against its four neighbours.
void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);
	vec3 neighbours = texture2D(sTexture, leftTextureCoordinate).rgb
			+ texture2D(sTexture, rightTextureCoordinate).rgb
			+ texture2D(sTexture, topTextureCoordinate).rgb
			+ texture2D(sTexture, bottomTextureCoordinate).rgb;
	gl_FragColor = vec4(color.rgb * centerMultiplier - neighbours * edgeMultiplier, color.a);
}
