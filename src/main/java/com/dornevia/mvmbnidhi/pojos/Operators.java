/*
 * Read-only holder of a name, a code and an instruct string, all set once by the constructor and
 * returned unchanged.
 */
package com.dornevia.mvmbnidhi.pojos;

public class Operators {
    private String name;
    private String code;
    private String instruct;

    public Operators(String name, String code, String instruct) {
        this.name = name;
        this.code = code;
        this.instruct = instruct;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getInstruct() {
        return instruct;
    }
}
