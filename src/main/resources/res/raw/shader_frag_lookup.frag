precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D sTexture;
uniform sampler2D sTexture2;

// sTexture2 is a 512x512 table: 8x8 tiles of 64x64, tile number = blue, x in a tile = red,
// y in a tile = green. The two tiles around the blue value are blended.
void main() {
	vec4 color = texture2D(sTexture, textureCoordinate);

	float blue = color.b * 63.0;
	float tile1 = floor(blue);
	float tile2 = min(tile1 + 1.0, 63.0);
	vec2 inTile = (0.5 + color.rg * 63.0) / 512.0;

	vec2 corner1 = vec2(mod(tile1, 8.0), floor(tile1 / 8.0)) * 0.125;
	vec2 corner2 = vec2(mod(tile2, 8.0), floor(tile2 / 8.0)) * 0.125;
	vec3 mapped1 = texture2D(sTexture2, corner1 + inTile).rgb;
	vec3 mapped2 = texture2D(sTexture2, corner2 + inTile).rgb;

	gl_FragColor = vec4(mix(mapped1, mapped2, blue - tile1), color.a);
}
