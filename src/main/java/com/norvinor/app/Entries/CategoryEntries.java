package com.norvinor.app.Entries;

/**
 * One course category. toString() gives the name, because an ArrayAdapter shows each item's
 * toString() in the category spinner.
 */
public class CategoryEntries {
    String category_id, category_name;

    public CategoryEntries(String category_id, String category_name) {
        this.category_id = category_id;
        this.category_name = category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    @Override
    public String toString() {
        return category_name;
    }
}
