package com.utils.glprogram;

import java.util.LinkedHashMap;
import java.util.Map;

/** The active uniforms (or attributes) of a program by name. */
public class GLShaderArgList {
    private final Map<String, GLShaderArg> m_args = new LinkedHashMap<>();

    public void add(String name, int location, int type, int size) {
        m_args.put(name, new GLShaderArg(name, location, type, size));
    }

    /** The argument called name, or null when the program has no such active one. */
    public GLShaderArg getFromeName(String name) {
        return m_args.get(name);
    }
}
