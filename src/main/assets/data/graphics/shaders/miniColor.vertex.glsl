#ifdef GL_ES
precision highp float;
#endif
attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

void main()
{
	gl_Position = u_projViewTrans * (u_worldTrans * vec4(a_position, 1.0));
}
