#ifdef blendedFlag
uniform float u_opacity;
#endif

void main()
{
#ifdef blendedFlag
	gl_FragColor = vec4(1.0, 1.0, 1.0, u_opacity);
#else
	gl_FragColor = vec4(1.0);
#endif
}
