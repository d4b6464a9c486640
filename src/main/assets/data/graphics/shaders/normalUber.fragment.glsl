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

#ifdef lightingFlag
varying vec3 v_ambientLight;
varying vec3 v_lightDiffuse;

#ifdef shadowMapFlag
uniform sampler2D u_shadowTexture;
uniform float u_shadowPCFOffset;
varying vec3 v_shadowMapUv;

// The depth map holds depth packed into RGBA by libGDX's DepthShader; 1 = lit, 0 = in shadow.
float getShadowness(vec2 offset)
{
	const vec4 bitShifts = vec4(1.0, 1.0 / 255.0, 1.0 / 65025.0, 1.0 / 16581375.0);
	return step(v_shadowMapUv.z, dot(texture2D(u_shadowTexture, v_shadowMapUv.xy + offset), bitShifts));
}

float getShadow()
{
	return (getShadowness(vec2(u_shadowPCFOffset, u_shadowPCFOffset))
		+ getShadowness(vec2(-u_shadowPCFOffset, u_shadowPCFOffset))
		+ getShadowness(vec2(u_shadowPCFOffset, -u_shadowPCFOffset))
		+ getShadowness(vec2(-u_shadowPCFOffset, -u_shadowPCFOffset))) * 0.25;
}
#endif
#endif // lightingFlag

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
#ifdef lightingFlag
#ifdef shadowMapFlag
	c.rgb *= v_ambientLight + getShadow() * v_lightDiffuse;
#else
	c.rgb *= v_ambientLight + v_lightDiffuse;
#endif
#endif
#ifdef blendedFlag
	c.a *= u_opacity;
#else
	c.a = 1.0;
#endif
	gl_FragColor = c;
}
