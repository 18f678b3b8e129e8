/*
 * Pairs an id with a display name for picker dialogs: Dialog_adapter shows the name and passes the
 * id to the host screen.
 */
package com.dornevia.mvmbnidhi.pojos;

public class Dialog_pojo {
    private int id;
    private String name;

    public Dialog_pojo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
