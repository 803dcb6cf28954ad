/*
 * A generic list row: CustomListViewItemAdapter shows its name and id, and the CarType screen
 * hands both back to its caller.
 */
package com.garmevan.express.bean;

public class CustomListViewItem {

    private String id;
    private String name;
    /**
     * An optional extra object; the CarType screen leaves it null.
     */
    private Object entity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        this.entity = entity;
    }
}
