/*
 * Holds one reference material as five strings set in the constructor and read back through
 * getters; the class itself never changes a field after construction.
 */
package com.norvinor.app.Entries;

/**
 * One reference material: its id, title, description, file name and group name.
 */
public class ReferenceMaterialEntries {
    String reference_material_id, title, desc, file_name, group_name;

    /**
     * Values are stored exactly as passed, so a null or empty argument is kept and later returned
     * unchanged by its getter.
     */
    public ReferenceMaterialEntries(String reference_material_id, String title, String desc, String file_name, String group_name) {
        this.reference_material_id = reference_material_id;
        this.title = title;
        this.desc = desc;
        this.file_name = file_name;
        this.group_name = group_name;
    }

    public String getReference_material_id() {
        return reference_material_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getGroup_name() {
        return group_name;
    }
}
