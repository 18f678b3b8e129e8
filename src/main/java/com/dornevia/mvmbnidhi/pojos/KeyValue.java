/*
 * Immutable pair of a display name and an id, both fixed by the constructor.
 */
package com.dornevia.mvmbnidhi.pojos;

public class KeyValue {
    private String Name;
    private String id;

    public KeyValue(String name, String id) {
        Name = name;
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public String getId() {
        return id;
    }
}
