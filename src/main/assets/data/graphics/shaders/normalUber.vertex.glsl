#ifdef GL_ES
precision highp float;
#endif
attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

#ifdef colorFlag
attribute vec4 a_color;
varying vec4 v_color;
#endif

#ifdef diffuseTextureFlag
attribute vec2 a_texCoord0;
uniform vec4 u_diffuseUVTransform;
varying vec2 v_diffuseUV;
#endif

#ifdef lightingFlag
attribute vec3 a_normal;
uniform mat3 u_normalMatrix;
varying vec3 v_ambientLight;
varying vec3 v_lightDiffuse;

#ifdef ambientCubemapFlag
uniform vec3 u_ambientCubemap[6];
#endif

#if numDirectionalLights > 0
struct DirectionalLight
{
	vec3 color;
	vec3 direction;
};
uniform DirectionalLight u_dirLights[numDirectionalLights];
#endif

#ifdef shadowMapFlag
uniform mat4 u_shadowMapProjViewTrans;
varying vec3 v_shadowMapUv;
#endif
#endif // lightingFlag

void main()
{
	vec4 pos = u_worldTrans * vec4(a_position, 1.0);
	gl_Position = u_projViewTrans * pos;
#ifdef colorFlag
	v_color = a_color;
#endif
#ifdef diffuseTextureFlag
	v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;
#endif
#ifdef lightingFlag
	vec3 normal = normalize(u_normalMatrix * a_normal);
	v_ambientLight = vec3(0.0);
#ifdef ambientCubemapFlag
	vec3 squaredNormal = normal * normal;
	vec3 isPositive = step(0.0, normal);
	v_ambientLight += squaredNormal.x * mix(u_ambientCubemap[0], u_ambientCubemap[1], isPositive.x)
		+ squaredNormal.y * mix(u_ambientCubemap[2], u_ambientCubemap[3], isPositive.y)
		+ squaredNormal.z * mix(u_ambientCubemap[4], u_ambientCubemap[5], isPositive.z);
#endif
	v_lightDiffuse = vec3(0.0);
#if numDirectionalLights > 0
	for (int i = 0; i < numDirectionalLights; i++)
		v_lightDiffuse += u_dirLights[i].color * clamp(dot(normal, -u_dirLights[i].direction), 0.0, 1.0);
#endif
#ifdef shadowMapFlag
	vec4 spos = u_shadowMapProjViewTrans * pos;
	v_shadowMapUv = (spos.xyz / spos.w) * 0.5 + 0.5;
	v_shadowMapUv.z = min(v_shadowMapUv.z, 0.998);
#endif
#endif // lightingFlag
}
