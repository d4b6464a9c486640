#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif

#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
varying vec2 v_diffuseUV;
#endif

#ifdef blendedFlag
uniform float u_opacity;
#endif

#ifdef colorFlag
varying vec4 v_color;
#endif

varying float v_light;

void main()
{
	vec4 c = vec4(1.0);
#ifdef colorFlag
	c *= v_color;
#endif
#ifdef diffuseColorFlag
	c *= u_diffuseColor;
#endif
#ifdef diffuseTextureFlag
	c *= texture2D(u_diffuseTexture, v_diffuseUV);
#endif
#ifdef blendedFlag
	c.a *= u_opacity;
#else
	c.a = 1.0;
#endif
	gl_FragColor = vec4(c.rgb * v_light, c.a);
}
