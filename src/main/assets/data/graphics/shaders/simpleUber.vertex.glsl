#ifdef GL_ES
precision highp float;
#endif
attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

#ifdef normalFlag
attribute vec3 a_normal;
uniform mat3 u_normalMatrix;
#endif

#ifdef colorFlag
attribute vec4 a_color;
varying vec4 v_color;
#endif

#ifdef diffuseTextureFlag
attribute vec2 a_texCoord0;
uniform vec4 u_diffuseUVTransform;
varying vec2 v_diffuseUV;
#endif

varying float v_light;

void main()
{
#ifdef colorFlag
	v_color = a_color;
#endif
#ifdef diffuseTextureFlag
	v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;
#endif
	// Menus face the camera along Z; faces turned away from it are drawn a little darker.
#ifdef normalFlag
	v_light = 0.6 + 0.4 * abs(normalize(u_normalMatrix * a_normal).z);
#else
	v_light = 1.0;
#endif
	gl_Position = u_projViewTrans * (u_worldTrans * vec4(a_position, 1.0));
}
