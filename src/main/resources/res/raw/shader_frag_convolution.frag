precision mediump float;

uniform sampler2D sTexture;

varying vec2 textureCoordinate;
varying vec2 leftTextureCoordinate;
varying vec2 rightTextureCoordinate;
varying vec2 topTextureCoordinate;
varying vec2 topLeftTextureCoordinate;
varying vec2 topRightTextureCoordinate;
varying vec2 bottomTextureCoordinate;
varying vec2 bottomLeftTextureCoordinate;
varying vec2 bottomRightTextureCoordinate;
uniform mat3 convolutionMatrix;

// convolutionMatrix[0] is the top row of the kernel, [1] the middle, [2] the bottom.
void main() {
	vec4 center = texture2D(sTexture, textureCoordinate);
	vec3 sum = texture2D(sTexture, topLeftTextureCoordinate).rgb * convolutionMatrix[0][0]
			+ texture2D(sTexture, topTextureCoordinate).rgb * convolutionMatrix[0][1]
			+ texture2D(sTexture, topRightTextureCoordinate).rgb * convolutionMatrix[0][2]
			+ texture2D(sTexture, leftTextureCoordinate).rgb * convolutionMatrix[1][0]
			+ center.rgb * convolutionMatrix[1][1]
			+ texture2D(sTexture, rightTextureCoordinate).rgb * convolutionMatrix[1][2]
			+ texture2D(sTexture, bottomLeftTextureCoordinate).rgb * convolutionMatrix[2][0]
			+ texture2D(sTexture, bottomTextureCoordinate).rgb * convolutionMatrix[2][1]
			+ texture2D(sTexture, bottomRightTextureCoordinate).rgb * convolutionMatrix[2][2];
	gl_FragColor = vec4(sum, center.a);
}
